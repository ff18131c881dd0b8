package PelmeDex;

public interface ProgressListener {
    void onProgress(int done, int total, boolean[] cancel);
}

package PelmeDex;

interface ReportWriter {
	void beginSection(String key)throws HBaseException;
	void writeLine(String line)	;
	void writeError(String error);
	void endSection()throws HBaseException;
	
	
}

/*
 * Presents a Segment under the fixed code "FG" and type id 4, taking its name from the segment;
 * source and origin are that same segment.
 */
package PelmeDex;

class FgTypeAdapter extends SegmentAdapter {
  private Segment source;
  
  public FgTypeAdapter(Segment source) {
    this.source = source;
  }
  
  @Override
  public String getCode() {
    return "FG";
  }
  
  @Override
  public String getName() {
    return this.source.getSegmentName();
  }
  
  @Override
  public int getTypeId() {
    return 4;
  }
  
  @Override
  public Segment getSource() {
    return this.source;
  }
  
  @Override
  public Segment getOrigin() {
    return this.source;
  }
}

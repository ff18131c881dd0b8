package PelmeDex;

import java.util.ArrayList;

class ColumnRangeFilter extends Filter
{
    private String minColumn = null;  
    private boolean minColumnInclusive = true;
    
    private String maxColumn = null;
    private boolean maxColumnInclusive = true;
    
    public ColumnRangeFilter(String minColumn, boolean minColumnInclusive,  
            String maxColumn, boolean maxColumnInclusive){
    	this.minColumn = minColumn;
    	this.minColumnInclusive = minColumnInclusive;
    	this.maxColumn = maxColumn;
    	this.maxColumnInclusive = maxColumnInclusive;  
    }
    
    public static ColumnRangeFilter fromArgs(ArrayList<String> args) throws HBaseException
    {
        if (args == null || args.size() != 4) {
            throw Errors.wrap(new ParseError("ColumnRangeFilter excepted four parameters, such as " +
                                "ColumnRangeFilter(minColumn, minColumnInclusive, maxColumn, maxColumnInclusive)"));
        }

        String minColumn = args.get(0);
        boolean minColumnInclusive = StringUtil.toBoolean(args.get(1), true);
        String maxColumn = args.get(2);
        boolean maxColumnInclusive = StringUtil.toBoolean(args.get(3), true);
        return new ColumnRangeFilter(minColumn, minColumnInclusive, maxColumn, maxColumnInclusive);
    }
    

    @Override
    public String toJson() throws HBaseException{
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\": \"ColumnRangeFilter\",  ")
          .append("\"minColumn\":\"")
    	  .append(JsonEscaper.escape(StringUtil.base64Encode(minColumn)))
    	  .append("\",  \"minColumnInclusive\":")
    	  .append(String.valueOf(minColumnInclusive).toLowerCase())
          .append(",  \"maxColumn\":\"")
          .append(JsonEscaper.escape(StringUtil.base64Encode(maxColumn)))
          .append("\",  \"maxColumnInclusive\":")
          .append(String.valueOf(maxColumnInclusive).toLowerCase())
          .append("}");
        return sb.toString();
    }
}

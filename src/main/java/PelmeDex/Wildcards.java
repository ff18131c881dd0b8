package PelmeDex;

import java.util.regex.Pattern;

/**
 * Matches text against a pattern where * stands for any run of characters and ? for one.
 */
class Wildcards
{
  public static boolean matches(String value, String pattern)
  {
    StringBuilder regex= new StringBuilder();
    for (int i= 0; i < pattern.length(); i++)
    {
      char c= pattern.charAt(i);
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return Pattern.matches(regex.toString(), value);
  }
}

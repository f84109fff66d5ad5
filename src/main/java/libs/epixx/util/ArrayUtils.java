package libs.epixx.util;

import java.util.regex.Pattern;

// Array helpers.
public class ArrayUtils
{
  // Splits the text at each separator. Returns the whole numbers between the separators, or null if a part is not one.
  public static int[] stringToArray(String text, char separator)
  {
    // Split the text, keeping empty parts so that they fail like any other part that is not a number.
    String[] parts = text.split(Pattern.quote(String.valueOf(separator)), -1);
    int[] values = new int[parts.length];
    
    // Parse each part.
    try
    {
      for(int i = 0; i < parts.length; i++)
        values[i] = Integer.parseInt(parts[i].trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    return values;
  }
}

/*
 * Holds one Telnet option code, with subnegotiation hooks that do nothing here and a name lookup.
 * Names come from a 256-entry table built once at class load, so getOptionName is one array index.
 * The protected no-argument constructor leaves the code at -1.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TelnetOption
  implements Cloneable
{

  /**
   * With -1 or any code above 255, getOptionName throws ArrayIndexOutOfBoundsException.
   */
  protected int optionCode = -1;
  private static final String optionNames[];

  protected TelnetOption()
  {
  }

  public TelnetOption(int optionCode)
  {
    this.optionCode = optionCode;
  }

  public int getOptionCode()
  {
    return optionCode;
  }

  /**
   * Empty, so a plain option sends no subnegotiation data; subclasses can override it.
   */
  public void writeSubnegotiation(OutputStream outputstream)
    throws IOException
  {
  }

  /**
   * Reads nothing, leaving the stream position unchanged.
   */
  public void readSubnegotiation(InputStream inputstream)
    throws IOException
  {
  }

  public String getOptionName()
  {
    // Codes without a table entry, such as 2, 4, 8 to 16, 20, 38 and 40 up, return null.
    return optionNames[optionCode];
  }

  // decodes the option names, indexed by option code
  static
  {
    // Two encoded strings with the same chunk scheme, keyed 80 then 39, yield 27 names in order.
    String decoded[] = new String[27];
    java.util.Arrays.fill(decoded, "");
    int n = 0;
    String s = "";
    int j = "".length();
    char c = '\006';
    int key = 80;
    int i1 = -1;
    boolean secondPart = false;
    while(j > 0)
    {
      i1++;
      char ac[] = s.substring(i1, i1 + c).toCharArray();
      int count = ac.length;
      for(int j1 = 0; j1 < count; j1++)
      {
        int l1;
        switch(j1 % 7)
        {
        default:
          l1 = 84;
          break;

        case 0:
          l1 = 103;
          break;

        case 1:
          l1 = 13;
          break;

        case 2:
          l1 = 32;
          break;

        case 3:
          l1 = 67;
          break;

        case 4:
          l1 = 63;
          break;

        case 5:
          l1 = 93;
          break;
        }
        ac[j1] = (char) (ac[j1] ^ (key ^ l1));
      }
      decoded[n++] = (new String(ac)).intern();
      i1 += c;
      if(i1 < j)
      {
        c = s.charAt(i1);
        continue;
      }
      if(secondPart)
        break;
      // the remaining names come from a second encoded string
      s = "";
      j = "".length();
      c = '\004';
      key = 39;
      i1 = -1;
      secondPart = true;
    }
    // Each of the 27 decoded names is placed at exactly one option code; new String gives every
    // entry its own copy.
    String as[] = new String[256];
    as[0] = new String(decoded[24]);
    as[1] = new String(decoded[15]);
    as[3] = new String(decoded[4]);
    as[5] = new String(decoded[14]);
    as[6] = new String(decoded[18]);
    as[7] = new String(decoded[9]);
    as[17] = new String(decoded[7]);
    as[18] = new String(decoded[11]);
    as[19] = new String(decoded[23]);
    as[21] = new String(decoded[0]);
    as[22] = new String(decoded[17]);
    as[23] = new String(decoded[20]);
    as[24] = new String(decoded[16]);
    as[25] = new String(decoded[6]);
    as[26] = new String(decoded[25]);
    as[27] = new String(decoded[1]);
    as[28] = new String(decoded[5]);
    as[29] = new String(decoded[3]);
    as[30] = new String(decoded[19]);
    as[31] = new String(decoded[22]);
    as[32] = new String(decoded[10]);
    as[33] = new String(decoded[12]);
    as[34] = new String(decoded[26]);
    as[35] = new String(decoded[13]);
    as[36] = new String(decoded[21]);
    as[37] = new String(decoded[2]);
    as[39] = new String(decoded[8]);
    optionNames = as;
  }
}

package com.ibm.hostsim;

//**************************************************************************************************************
//* Class Util is a handy utility class that provides conversions between bytes, hex strings and EBCDIC.      *
//**************************************************************************************************************
public class Util {

   private static final String COPYRIGHT = "© Copyright Example Corp. 2007, 2011.";

   public static char[] byteToChar = {'0', '1', '2', '3', '4', '5', '6', '7',
       '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Every two hex digits become one byte, which is then mapped to a character. If a pair fails
     * to parse, or a last digit has no pair, that byte stays 0 and is still converted.
     */
    public static String convertHexToEb(String cInput) {
        int nEbcdic = 0;
        char[] outputEb = new char[(cInput.length()+1)/2];
        byte inputByte[] = new byte[(cInput.length()+1)/2];

        for (int i = 0; i < cInput.length(); i += 2) {
            try {
                inputByte[nEbcdic] =
                        (byte) Integer.parseInt(cInput.substring(i, i + 2), 16);

            } catch (StringIndexOutOfBoundsException sio) {
                System.out.println("The error is:" + sio.toString());
            } catch (NumberFormatException e) {
                System.out.println(
                        "In Recording.java:convertHexToEb, the error is: " +
                        e.toString());
            }
            outputEb[nEbcdic] = convertEbToAs(inputByte[nEbcdic]);
            nEbcdic++;
        }
        return String.valueOf(outputEb);
    }

    public static char convertEbToAs(byte ebInput) {
        String ebcdic_ascii_table =
            "................................................................ ...........<(+.&.........!$*);.-/........|,%_>?.........`:#@'=\".abcdefghi.......jklmnopqr.......~stuvwxyz......................{ABCDEFGHI......}JKLMNOPQR......\\.STUVWXYZ......0123456789......";

        int i = ebInput;
        // A Java byte is signed, so negative values are shifted into 0..255 to index the
        // 256-character table. Example: (byte)0xC1 is -63, which becomes 193.
        if (i < 0) {i = 256+i;}

        return ebcdic_ascii_table.charAt(i);
    } //END FUNCTION convertEbToAs


    /**
     * Only the first length bytes are converted, so length must not exceed byteArray.length. Each
     * byte yields two uppercase hex digits.
     */
    public static String ByteToHex(byte[] byteArray, int length) {
        String completeString = new String();
        char[] charBuffer = new char[2];
        byte tmpByte;

        for (int i = 0; i < length; i++) {
            // The mask is needed because >> sign-extends negative bytes. Example: 0xAB is -85,
            // -85>>4 is -6, and -6 & 0x0F is 10, which gives 'A'.
            tmpByte = (byte) ((byteArray[i] >> 4) & 0x0F);
            charBuffer[0] = byteToChar[tmpByte];
            tmpByte = (byte) (byteArray[i] & 0x0F);
            charBuffer[1] = byteToChar[tmpByte];
            // Concatenating inside the loop rebuilds the string on every byte, so the cost grows
            // quadratically with length.
            completeString = completeString + new String(charBuffer);
        }
        return completeString;
    }
    
    /**
     * Returns the byte offset of the first "FFEF" in the hex form of the first length bytes, or -1
     * if it is absent.
     */
    public static int indexOfFFEF(byte[] byteArray, int length) {
        byte tmpByte;
        String completeString = new String();
        char[] charBuffer = new char[3];
        try {
             for (int i = 0; i < length; i++) {
              tmpByte = (byte) ((byteArray[i] >> 4) & 0x0F);

              charBuffer[0] = byteToChar[tmpByte];
              tmpByte = (byte) (byteArray[i] & 0x0F);
              charBuffer[1] = byteToChar[tmpByte];
              completeString = completeString + new String(charBuffer, 0, 2);
         }
        } catch (Exception ioe) {
             System.out.println("Could not write to the file");
        }
     int index = completeString.indexOf("FFEF");
     // Only a match on a byte boundary is an FF EF byte pair
     while (index % 2 == 1) index = completeString.indexOf("FFEF", index + 1);
     // Convert the hex character index to a byte index
     if(index != -1) index=index/2;
     return index;   
}}

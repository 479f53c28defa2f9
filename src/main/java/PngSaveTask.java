/*
 * Encodes the shared canvas image as a PNG on a background thread, swaps the canvas image for the
 * decoded PNG, and may write the bytes to a file. encodePng flattens the pixels into RGBA rows
 * with a filter byte each. writePng wraps these rows as an uncompressed zlib stream inside the PNG
 * chunks, leaving the CRC fields zero. updateChunkCrc then fills in each CRC, using the IDAT
 * offset that writePng records in the static Mobil_Photoshop.IDATPOS, so writePng must run before
 * those calls.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

final class PngSaveTask extends Thread {
   private String path;
   private int mode;
   // lazily built CRC-32 lookup table
   private int[] crcTable;
   /**
    * Gives access to the display and to the shared canvas whose image and file path are used.
    */
   private final Mobil_Photoshop midlet;

   /**
    * Mode 1 saves to the canvas's own file path and mode 2 to the path given to the constructor;
    * any other mode only replaces the image.
    */
   public final void run() {
      byte[] pngData = this.encodePng(Mobil_Photoshop.getCanvas(this.midlet).image);
      // Decoding the encoded bytes back into an image means the canvas afterwards holds exactly
      // what was written.
      Mobil_Photoshop.getCanvas(this.midlet).image = Image.createImage(pngData, 0, pngData.length);
      if(this.mode == 1) {
         this.saveToFile(Mobil_Photoshop.getCanvas(this.midlet).filePath, pngData);
      } else {
         if(this.mode == 2) {
            this.saveToFile(this.path, pngData);
         }

      }
   }

   /**
    * Returns the whole PNG file as bytes, or null if writing to the in-memory stream throws.
    */
   private byte[] encodePng(Image image) {
      try {
         int width = image.getWidth();
         int height = image.getHeight();
         // one filter byte per row followed by RGBA pixels
         byte[] raw = new byte[((width << 2) + 1) * height];
         // Write position in raw; it skips one byte at the start of each row, which leaves a zero
         // filter byte there.
         int offset = 0;
         int[] row = new int[width];

         int red;
         int green;
         int blue;
         int alpha;
         int pixel;
         for(int y = 0; y < height; ++y) {
            image.getRGB(row, 0, width, 0, y, width, 1);

            for(int x = 0; x < row.length; ++x) {
               pixel = row[x];
               // The arithmetic shift keeps sign bits, but the byte cast below keeps only the low
               // eight bits, so alpha is stored correctly.
               alpha = pixel >> 24;
               red = pixel >> 16 & 255;
               green = pixel >> 8 & 255;
               blue = pixel & 255;
               // True only at x = 0. For example, with width 2, row 0 uses raw[0] as its filter
               // byte and raw[1..8] for pixels, and row 1 starts at raw[9].
               if(x % width == 0) {
                  ++offset;
               }

               raw[offset] = (byte)red;
               raw[offset + 1] = (byte)green;
               raw[offset + 2] = (byte)blue;
               raw[offset + 3] = (byte)alpha;
               offset += 4;
            }
         }

         System.gc();
         System.gc();
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // Only the raw rows and size matter here; the last three arguments are passed as null,
         // false and 0.
         this.writePng(new DataOutputStream(stream), width, height, raw, null, false, 0);
         byte[] png = stream.toByteArray();
         // The CRCs can only be computed after the whole file is written. Offset 33 is 8 plus the
         // 25-byte IHDR chunk, and IDATPOS is the offset recorded by writePng.
         this.updateChunkCrc(png, 8);
         this.updateChunkCrc(png, 33);
         this.updateChunkCrc(png, Mobil_Photoshop.IDATPOS);
         System.gc();
         return png;
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   // computes the CRC of the chunk starting at offset and stores it after the chunk data
   private void updateChunkCrc(byte[] data, int offset) {
      // Reads the chunk's big-endian data length; the CRC covers the four type bytes plus that
      // many data bytes.
      int length = (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
      int count = length + 4;
      int start = offset + 4;
      int crc = -1;
      // The 256-entry table is built on the first call and reused for every later chunk and file
      // this task handles.
      if(this.crcTable == null) {
         this.crcTable = new int[256];

         for(int n = 0; n < 256; ++n) {
            int value = n;

            for(int bit = 0; bit < 8; ++bit) {
               if((value & 1) == 1) {
                  value = -306674912 ^ value >>> 1;
               } else {
                  value >>>= 1;
               }
            }

            this.crcTable[n] = value;
         }
      }

      // Standard table-driven CRC-32: start with all ones, process each byte, and invert at the
      // end.
      for(int i = start; i < count + start; ++i) {
         crc = this.crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
      }

      int result = crc ^ -1;
      // The CRC follows the length (4), type (4) and data fields, replacing the zero placeholder
      // that writePng wrote.
      int crcPos = offset + 8 + length;
      data[crcPos] = (byte)(result >> 24);
      data[crcPos + 1] = (byte)(result >> 16 & 255);
      data[crcPos + 2] = (byte)(result >> 8 & 255);
      data[crcPos + 3] = (byte)result;
   }

   /**
    * The parameters after data are not read by this method.
    */
   private void writePng(DataOutputStream out, int width, int height, byte[] data, byte[] reservedData, boolean reservedFlag, int reservedValue) throws IOException {
      int remaining = data.length;
      int pos = 0;
      // Only the first byte of this five-byte block header is used as given; the other four are
      // overwritten for each block before it is written.
      byte[] blockHeader = new byte[]{0, -6, 126, 5, -127};
      long adler;
      if(data == null) {
         adler = 1L;
      } else {
         // Adler-32 checksum of the uncompressed data
         long s1 = 1L;
         long s2 = 0L;

         while(remaining > 0) {
            // Adds at most 5552 bytes before each reduction modulo 65521, with sixteen bytes per
            // unrolled pass and the rest one at a time.
            int count = remaining >= 5552 ? 5552 : remaining;
            remaining -= count;

            for(; count >= 16; count -= 16) {
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
               s1 += (data[pos++] & 255);
               s2 += s1;
            }

            if(count != 0) {
               do {
                  s1 += (data[pos++] & 255);
                  s2 += s1;
               } while(--count != 0);
            }

            s1 %= 65521L;
            s2 %= 65521L;
         }

         // Combines the two sums into the Adler-32 value written after the last block.
         adler = s2 << 16 | s1;
      }

      int adlerValue = (int)adler;
      // Records where the IDAT chunk starts so encodePng can fill in its CRC afterwards.
      Mobil_Photoshop.IDATPOS = 0;
      out.write(Mobil_Photoshop.HEADChunk);
      Mobil_Photoshop.IDATPOS += Mobil_Photoshop.HEADChunk.length;
      // IHDR chunk, its CRC is filled in afterwards
      out.writeInt(13);
      out.writeInt(1229472850);
      out.writeInt(width);
      out.writeInt(height);
      out.writeByte(8);
      out.writeByte(6);
      out.writeByte(0);
      out.writeByte(0);
      out.writeByte(0);
      out.writeInt(0);
      // IHDR takes 25 bytes in total: length 4, type 4, 13 data bytes and the 4-byte CRC
      // placeholder.
      Mobil_Photoshop.IDATPOS += 25;
      int length = data.length;
      int blocks;
      // Splits the data into stored blocks of at most 32506 bytes. For example, 65012 bytes gives
      // 2 blocks and 65013 gives 3.
      if(data.length % 32506 == 0) {
         blocks = length / 32506;
      } else {
         blocks = length / 32506 + 1;
      }

      // IDAT chunk holding a zlib stream of stored deflate blocks
      out.writeInt(length + 6 + blocks * 5);
      out.writeInt(1229209940);
      // Writes the two-byte zlib header that precedes the stored blocks.
      out.writeShort(30938);

      for(int block = 0; block < blocks; ++block) {
         int start = block * 32506;
         int size = length - start;
         if(size > 32506) {
            size = 32506;
            // A first byte of 0 marks a block with more blocks to follow, and 1 marks the final
            // block.
            blockHeader[0] = 0;
         } else {
            blockHeader[0] = 1;
         }

         // Writes the block length little-endian, followed by its ones' complement, as stored
         // deflate blocks require.
         int low = size & 255;
         int high = size >>> 8;
         blockHeader[1] = (byte)low;
         blockHeader[2] = (byte)high;
         blockHeader[3] = (byte)(low ^ 255);
         blockHeader[4] = (byte)(high ^ 255);
         out.write(blockHeader);
         out.write(data, start, size);
      }

      out.writeInt(adlerValue);
      // Placeholder for the IDAT CRC, which updateChunkCrc fills in later.
      out.writeInt(0);
      out.write(Mobil_Photoshop.IENDChunk);
   }

   /**
    * Creates the file if it is missing and writes the bytes. Any exception during open, create,
    * write or close shows the error alert instead, and both alerts return to the canvas when
    * dismissed.
    */
   private void saveToFile(String fileUrl, byte[] data) {
      try {
         FileConnection connection = (FileConnection)Connector.open(fileUrl, Connector.READ_WRITE);
         if(!connection.exists()) {
            connection.create();
         }

         OutputStream stream = connection.openOutputStream();
         stream.write(data);
         stream.flush();
         stream.close();
         connection.close();
         Alert alert = new Alert("\u63d0\u793a\uff01", "\u4fdd\u5b58\u6210\u529f\uff01\uff01", null, AlertType.CONFIRMATION);
         Mobil_Photoshop.getDisplay(this.midlet).setCurrent(alert, Mobil_Photoshop.getCanvas(this.midlet));
      } catch (Exception e) {
         Alert alert = new Alert("\u63d0\u793a\uff01", "\u4fdd\u5b58\u6587\u4ef6\u5931\u8d25\uff01\uff01", null, AlertType.ERROR);
         Mobil_Photoshop.getDisplay(this.midlet).setCurrent(alert, Mobil_Photoshop.getCanvas(this.midlet));
      }
   }

   /**
    * Mode selects where run writes the file; path is only used in mode 2.
    */
   PngSaveTask(Mobil_Photoshop midlet, String path, int mode) {
      this.midlet = midlet;
      this.path = path;
      this.mode = mode;
   }
}

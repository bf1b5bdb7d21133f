/*
 * Base for message authentication codes: subclasses take bytes through update and finish with
 * doFinal or verify, and computeMac wraps doFinal into a fresh array.
 */
package net.brinevio.totemo.board;

/**
 * A message authentication code: update takes the message, doFinal finishes it into an array and
 * starts over for the next message.
 */
public abstract class Mac
{
   public abstract int getMacLength();

   public abstract void update(byte[] data, int offset, int length);

   /**
    * The output array needs getMacLength bytes from offset.
    */
   public abstract void doFinal(byte[] out, int offset);

   /**
    * True when mac equals the code of the message given so far.
    */
   public abstract boolean verify(byte[] mac);

   /**
    * Finishes the message given so far into a new array of getMacLength bytes.
    */
   public final byte[] computeMac()
   {
      byte[] result = new byte[getMacLength()];
      // doFinal starts over, so a second computeMac with no update calls in between covers an
      // empty message.
      doFinal(result, 0);
      return result;
   }
}

/*
 * Abstract hash function: reset it, feed bytes with update or updateRange, then finish; digest()
 * allocates a getDigestLength()-byte array and fills it through doFinalInto.
 */
package net.brinevio.totemo.board;

public abstract class Digest
{
   public abstract void reset();

   public final void update(byte[] data)
   {
      updateRange(data, 0, data.length);
   }

   public abstract void updateRange(byte[] data, int offset, int length);

   public final byte[] digest()
   {
      byte[] result = new byte[getDigestLength()];
      doFinalInto(result, 0);
      return result;
   }

   public abstract void doFinalInto(byte[] out, int offset);

   public abstract int getDigestLength();

   public abstract String getAlgorithm();
}

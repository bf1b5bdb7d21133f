/*
 * Computes an HMAC over a Digest with a 64-byte block. The constructor builds the inner and outer
 * pads from the secret and primes the digest with the inner pad, so update feeds message bytes
 * straight in. doFinal closes the inner hash, hashes the outer pad plus that result, writes it
 * out, then primes the digest again for the next message.
 */
package net.brinevio.totemo.board;

import mojo.Platform;

public final class Hmac extends Mac
{
   private byte[] innerPad;
   private byte[] outerPad;
   private Digest digest;
   private byte[] key;

   public Hmac(Digest digest, byte[] secret)
   {
      this.digest = digest;
      this.key = new byte[digest.getDigestLength()];

      // Keys longer than the block size are hashed first
      if (secret.length > 64)
      {
         digest.reset();
         digest.update(secret);
         digest.doFinalInto(this.key, 0);
         secret = this.key;
      }

      // Bytes past the secret's length stay zero, so those pad bytes become 0x36 and 0x5C after
      // the XOR.
      this.innerPad = new byte[64];
      this.outerPad = new byte[64];
      Platform.copyBytes(secret, 0, this.innerPad, 0, secret.length);
      Platform.copyBytes(secret, 0, this.outerPad, 0, secret.length);

      for (int i = 0; ; i++)
      {
         if (i >= 64)
         {
            beginInner();
            return;
         }

         byte[] inner = this.innerPad;
         inner[i] = ((byte)(inner[i] ^ 0x36));
         byte[] outer = this.outerPad;
         outer[i] = ((byte)(outer[i] ^ 0x5C));
      }
   }

   @Override
   public final int getMacLength()
   {
      return this.digest.getDigestLength();
   }

   private void beginInner()
   {
      this.digest.reset();
      this.digest.update(this.innerPad);
   }

   @Override
   public final void update(byte[] data, int offset, int length)
   {
      this.digest.updateRange(data, offset, length);
   }

   @Override
   public final void doFinal(byte[] out, int offset)
   {
      // The key array serves as scratch for the inner hash; the key itself is no longer needed
      // once it is in the pads.
      this.digest.doFinalInto(this.key, 0);
      this.digest.update(this.outerPad);
      this.digest.update(this.key);
      this.digest.doFinalInto(this.key, 0);
      Platform.copyBytes(this.key, 0, out, offset, this.key.length);
      beginInner();
   }

   @Override
   public final boolean verify(byte[] mac)
   {
      return Color.sameBytes(mac, computeMac());
   }
}

/*
 * Wraps one org.json object and converts every value through wrap, so callers see JsonObject,
 * Object[], null and plain boxed values. The typed getters build on get and fall back to a
 * default, null or an empty array.
 */
package net.brinevio.totemo.board;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parsed JSON object (Android's org.json underneath; Color.parseJson makes them). get hands
 * values over as game types: a nested object as JsonObject, an array as Object[], JSON null as
 * null, strings, booleans and numbers (Integer, Long or Double) as they are.
 */
public final class JsonObject
{
   private final JSONObject object;

   public JsonObject(JSONObject object)
   {
      this.object = object;
   }

   /**
    * Converts one org.json value into the game types that get uses.
    */
   public static Object wrap(Object value)
   {
      if (value instanceof JSONObject)
         return new JsonObject((JSONObject)value);
      if (value instanceof JSONArray)
      {
         JSONArray array = (JSONArray)value;
         Object[] result = new Object[array.length()];
         // Each element is converted too, so nested arrays become nested Object[].
         for (int i = 0; i < result.length; i++)
            result[i] = wrap(array.opt(i));
         return result;
      }
      // JSON null turns into Java null, so callers cannot tell it from a missing key.
      if (value == JSONObject.NULL)
         return null;
      return value;
   }

   /**
    * The value under key, or null when there is none.
    */
   public final Object get(String key)
   {
      // opt yields null for a missing key. Every call wraps again, so each nested object or array
      // comes back as a new wrapper.
      return wrap(object.opt(key));
   }

   /**
    * The value under key as text, or null when there is none.
    */
   public final String getString(String key)
   {
      Object value = get(key);
      // Values that are not strings give their toString: the number 5 gives "5".
      return value == null ? null : value.toString();
   }

   /**
    * The value under key as a number, or def when it is missing or not a number.
    */
   public final long getLong(String key, long def)
   {
      Object value = get(key);
      // longValue truncates: 2.9 gives 2.
      if (value instanceof Number)
         return ((Number)value).longValue();
      if (value instanceof String)
      {
         try
         {
            // Only whole-number text parses: "42" gives 42, while "4.2" falls through to def.
            return Long.parseLong((String)value);
         }
         catch (NumberFormatException e)
         {
         }
      }
      return def;
   }

   public final int getInt(String key, int def)
   {
      // The cast keeps the low 32 bits: 4294967296 gives 0.
      return (int)getLong(key, def);
   }

   public final boolean getBoolean(String key)
   {
      Object value = get(key);
      // Only true or the exact string "true" count; "TRUE" or 1 give false.
      return Boolean.TRUE.equals(value) || "true".equals(value);
   }

   /**
    * The value under key as an array; empty when it is missing or not an array.
    */
   public final Object[] getArray(String key)
   {
      Object value = get(key);
      return value instanceof Object[] ? (Object[])value : new Object[0];
   }
}

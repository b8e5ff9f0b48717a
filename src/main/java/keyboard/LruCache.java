/*
 * Bounded access-order map whose mode picks one of two uses. Mode 0 holds Boolean values and keeps
 * at most 1000 entries; any other mode holds Gloss values and keeps at most 512. Keys are Triple
 * objects. Lookups and removals with a key of another type return false, null or the given default
 * without touching the map, so they leave the access order unchanged.
 */
package keyboard;

import app.action.Gloss;
import kotlin.Triple;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class LruCache extends LinkedHashMap
{

   /**
    * Selects both the value type and the size cap; it is fixed in the constructor.
    */
   public final int mode;

   public LruCache(int initialCapacity, float loadFactor, boolean accessOrder, int mode)
   {
      super(initialCapacity, loadFactor, accessOrder);
      this.mode = mode;
   }

   @Override
   public final boolean containsKey(Object obj)
   {
      switch (mode)
      {
         case 0:
            {
               if (!(obj instanceof Triple)) return false;
               return super.containsKey((Triple) obj);
            }
         default:
            {
               if (!(obj instanceof Triple)) return false;
               return super.containsKey((Triple) obj);
            }
      }
   }

   @Override
   public final boolean containsValue(Object obj)
   {
      switch (mode)
      {
         case 0:
            {
               if (!(obj instanceof Boolean)) return false;
               return super.containsValue((Boolean) obj);
            }
         default:
            {
               if (!(obj instanceof Gloss)) return false;
               return super.containsValue((Gloss) obj);
            }
      }
   }

   /**
    * When accessOrder is true, a hit also moves the key to the newest end, and eviction follows
    * that order.
    */
   @Override
   public final Object get(Object obj)
   {
      switch (mode)
      {
         case 0:
            {
               if (!(obj instanceof Triple)) return null;
               return (Boolean) super.get((Triple) obj);
            }
         default:
            {
               if (!(obj instanceof Triple)) return null;
               return (Gloss) super.get((Triple) obj);
            }
      }
   }

   /**
    * defaultValue is cast to the mode's value type, so it must be a Boolean in mode 0, a Gloss
    * otherwise, or null.
    */
   @Override
   public final Object getOrDefault(Object key, Object defaultValue)
   {
      switch (mode)
      {
         case 0:
            {
               if (key instanceof Triple) return (Boolean) super.getOrDefault((Triple) key, (Boolean) defaultValue);
               return defaultValue;
            }
         default:
            {
               if (key instanceof Triple) return (Gloss) super.getOrDefault((Triple) key, (Gloss) defaultValue);
               return defaultValue;
            }
      }
   }

   @Override
   public final Object remove(Object obj)
   {
      switch (mode)
      {
         case 0:
            {
               if (!(obj instanceof Triple)) return null;
               return (Boolean) super.remove((Triple) obj);
            }
         default:
            {
               if (!(obj instanceof Triple)) return null;
               return (Gloss) super.remove((Triple) obj);
            }
      }
   }

   @Override
   public final boolean remove(Object obj, Object obj2)
   {
      switch (mode)
      {
         case 0:
            {
               if (!(obj instanceof Triple && obj2 instanceof Boolean)) return false;
               return super.remove((Triple) obj, (Boolean) obj2);
            }
         default:
            {
               if (!(obj instanceof Triple && obj2 instanceof Gloss)) return false;
               return super.remove((Triple) obj, (Gloss) obj2);
            }
      }
   }

   /**
    * LinkedHashMap calls this after each insertion, and returning true drops the eldest entry.
    * Example: in mode 0 the 1001st distinct key makes the size 1001 > 1000, so one entry is
    * evicted and the map stays at 1000.
    */
   @Override
   public final boolean removeEldestEntry(Map.Entry entry)
   {
      int value;
      switch (mode)
      {
         case 0:
            {
               Intrinsics.checkNotNullParameter(entry, "eldest");
               value = 1000;
               return super.size() > value;
            }
         default:
            {
               value = 512;
               return super.size() > value;
            }
      }
   }
}

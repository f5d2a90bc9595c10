/*
 * Text helpers without regular expressions: replaceAll rewrites a StringBuffer in place, using a
 * private indexOf that follows String.indexOf rules on a buffer, and lastIndexOf scans a String
 * backwards within bounds.
 */
package unnamed;

public final class TextUtil {
   private TextUtil() {
   }

   public static void replaceAll(StringBuffer buffer, String target, String replacement) {
      int targetLength = target.length();
      // An empty target leaves the buffer unchanged.
      if(targetLength != 0) {
         int replacementLength = replacement.length();

         // Search resumes after the inserted text, so a replacement containing the target is not
         // rescanned: replacing "a" with "aa" in "ab" gives "aab" and then stops.
         for(int index = indexOf(buffer, target, 0); index != -1; index = indexOf(buffer, target, index + replacementLength)) {
            buffer.delete(index, index + targetLength);
            buffer.insert(index, replacement);
         }

      }
   }

   private static int indexOf(StringBuffer buffer, String target, int from) {
      int length = buffer.length();
      int targetLength = target.length();
      // A start at or past the end finds only the empty target, at the buffer length.
      if(from >= length) {
         if(targetLength == 0) {
            return length;
         } else {
            return -1;
         }
      } else {
         if(from < 0) {
            from = 0;
         }

         if(targetLength == 0) {
            return from;
         } else {
            char first = target.charAt(0);
            // last is the final start position that still leaves room for the whole target.
            int last = length - targetLength;
            int position = from;

            while(position <= last) {
               // Skips ahead to the next occurrence of the target's first character before
               // comparing the rest.
               if(buffer.charAt(position) != first) {
                  do {
                     ++position;
                  } while(position <= last && buffer.charAt(position) != first);
               }

               if(position <= last) {
                  int current = position + 1;
                  int end = current + targetLength - 1;

                  int targetIndex;
                  for(targetIndex = 1; current < end && buffer.charAt(current) == target.charAt(targetIndex); ++targetIndex) {
                     ++current;
                  }

                  // Reaching end means every remaining character matched.
                  if(current == end) {
                     return position;
                  }
               }

               ++position;
            }

            return -1;
         }
      }
   }

   /**
    * Both bounds are inclusive and must lie within text; the scan runs from end down to start and
    * returns the first match, or -1.
    */
   public static int lastIndexOf(String text, char c, int start, int end) {
      int found = -1;

      for(int index = end; index >= start; --index) {
         if(text.charAt(index) == c) {
            found = index;
            break;
         }
      }

      return found;
   }
}

package cursor;

import android.database.CursorWrapper;
import android.widget.Filter;

/**
 * Filters by querying a cursor from a {@link CursorSource}.
 * <p>
 * Published results are swapped into the source, closing its previous cursor.
 */
public class CursorFilter<T extends CursorWrapper> extends Filter {
   private final CursorSource<T> source;

   public CursorFilter(CursorSource<T> source) {
      this.source = source;
   }

   @Override
   public CharSequence convertResultToString(Object resultValue) {
      // resultValue must be a CursorWrapper, or the cast throws ClassCastException.
      return source.convertToText((CursorWrapper) resultValue);
   }

   @Override
   protected FilterResults performFiltering(CharSequence constraint) {
      // A null cursor from the source yields a count of 0 and null values.
      CursorWrapper cursor = source.queryCursor(constraint);

      FilterResults results = new FilterResults();
      if (cursor != null) {
         results.count = cursor.getCount();
         results.values = cursor;
      } else {
         results.count = 0;
         results.values = null;
      }

      return results;
   }

   @SuppressWarnings("unchecked")
   @Override
   protected void publishResults(CharSequence constraint, FilterResults results) {
      T oldCursor = source.getCursor();

      // The old cursor is closed whenever a different result, including null, replaces it. Republishing
      // the same cursor therefore leaves it open.
      if (results.values != oldCursor) {
         if (oldCursor != null && !oldCursor.isClosed()) oldCursor.close();
      }

      source.swapCursor((T) results.values);
   }

   public interface CursorSource<T> {
      CharSequence convertToText(CursorWrapper cursor);
      CursorWrapper queryCursor(CharSequence constraint);
      T getCursor();
      void swapCursor(T newCursor);
   }
}

package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter base class. It keeps one directly set observer in viewPagerObserver and any number of others in observable.
 */
public abstract class a_2 {
   private DataSetObserver viewPagerObserver;
   private final DataSetObservable observable = new DataSetObservable();

   public abstract void destroyItem(ViewGroup container, int position, Object object);

   public abstract void finishUpdate(ViewGroup container);

   public abstract int getCount();

   /**
    * By default every object reports -1.
    */
   public int getItemPosition(Object object) {
      return -1;
   }

   public float getPageWidth(int position) {
      return 1.0F;
   }

   public abstract Object instantiateItem(ViewGroup container, int position);

   public abstract boolean isViewFromObject(View view, Object object);

   /**
    * The single observer in viewPagerObserver is told of changes before the observers in observable.
    */
   public void notifyDataSetChanged() {
      synchronized (this) {
         DataSetObserver observer = this.viewPagerObserver;
         if (observer != null) {
            observer.onChanged();
         }
      }

      this.observable.notifyChanged();
   }

   public abstract void restoreState(Parcelable state, ClassLoader loader);

   public abstract Parcelable saveState();

   public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

   /**
    * Replaces any earlier observer; passing null leaves only the observers in observable.
    */
   void setViewPagerObserver(DataSetObserver observer) {
      synchronized (this) {
         this.viewPagerObserver = observer;
      }
   }

   public abstract void startUpdate(ViewGroup container);
}

package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter base class. It keeps one directly set observer in b and any number of others in a.
 */
public abstract class a_2 {
   private DataSetObserver b;
   private final DataSetObservable a = new DataSetObservable();

   public abstract void h(ViewGroup container, int position, Object object);

   public abstract void i(ViewGroup container);

   public abstract int getCount();

   /**
    * By default every object reports -1.
    */
   public int j(Object object) {
      return -1;
   }

   public float k(int position) {
      return 1.0F;
   }

   public abstract Object l(ViewGroup container, int position);

   public abstract boolean m(View view, Object object);

   /**
    * The single observer in b is told of changes before the observers in a.
    */
   public void n() {
      synchronized (this) {
         DataSetObserver observer = this.b;
         if (observer != null) {
            observer.onChanged();
         }
      }

      this.a.notifyChanged();
   }

   public abstract void o(Parcelable state, ClassLoader loader);

   public abstract Parcelable p();

   public abstract void q(ViewGroup container, int position, Object object);

   /**
    * Replaces any earlier observer; passing null leaves only the observers in a.
    */
   void r(DataSetObserver observer) {
      synchronized (this) {
         this.b = observer;
      }
   }

   public abstract void s(ViewGroup container);
}

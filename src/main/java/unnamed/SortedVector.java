/*
 * A Vector of Point entries that insertSorted keeps in ascending order of width plus height; the
 * PathFinder passed to the constructor is not stored.
 */
package unnamed;

import java.util.Vector;

final class SortedVector extends Vector {
   private SortedVector(PathFinder pathFinder, byte unused) {
   }

   // Keeps elements ordered by ascending width + height; equal sums go before existing entries.
   public final void insertSorted(Point point) {
      int i = 0;

      while(i < this.size()) {
         Object element = this.elementAt(i);
         int sum = point.width + point.height;
         int otherSum;
         // Existing sums 3 and 5 plus a new sum of 5 insert the new point at index 1.
         if((sum < (otherSum = ((Point)element).width + ((Point)element).height)?-1:(sum == otherSum?0:1)) <= 0) {
            this.insertElementAt(point, i);
            return;
         }

         ++i;
      }

      this.addElement(point);
   }

   SortedVector(PathFinder pathFinder) {
      this(pathFinder, (byte)0);
   }
}

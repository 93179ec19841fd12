// Stands in for android.support.v7.widget.DefaultItemAnimator of the Android support library (v7
// recyclerview): the RecyclerView's default item animator; here a newly inserted row fades in over
// the add duration. Own code.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f);
        holder.itemView.animate().alpha(1f).setDuration(getAddDuration()).start();
        return true;
    }
}

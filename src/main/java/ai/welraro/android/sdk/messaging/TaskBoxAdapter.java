/*
 * RecyclerView adapter that lists task-box tasks as rows, each with a question, an icon and a
 * divider. All rows share one click listener: each holder writes its current adapter position into
 * the view tag before calling it, and the listener reads the tag to find the task. A tap records
 * analytics, notifies every registered MessagingEventListener, fires a DMP event and finally asks
 * the presenter to send the task's message.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Task;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TaskBoxAdapter extends RecyclerView.Adapter {

    List<Task> tasks;
    MessagingPresenter presenter;
    /**
     * The tag must be the Integer that TaskViewHolder sets; a view clicked without that tag would
     * fail the cast.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((int) v.getTag());
            Task task = tasks.get(position);
            MessagingAnalytics.sendTaskTappedEvent(task, "Chat_Window", position, task.getFormId() != null);

            MessagingClient client = MessagingClient.getInstance();
            // The listener collection may be null when nothing is registered, so it is checked
            // before iterating.
            if (client.getMessagingEventListener() != null) {
                for (MessagingEventListener listener : client.getMessagingEventListener()) {
                    listener.onTaskBoxItemClicked(task);
                }
            }
            // The event text is ct^ followed by the business name, a slash and the question, for
            // example ct^Shop/Track order.
            AnalyticsManager.fireDmpEvent("int", "ct^" + task.getBusinessName() + "/" + task.getQuestion());

            presenter.sendTaskMessage(task);
        }
    };


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((TaskViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TaskBoxAdapter(List<Task> items, MessagingPresenter presenter) {
        this.tasks = items;
        this.presenter = presenter;
    }

    public TaskViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TaskViewHolder(inflater.inflate(R.layout.task_box_anything_row, parent, false), itemClickListener);
    }

    public void bindItemViewHolder(TaskViewHolder holder, int position) {
        // Guards against a null list or one that has shrunk, in which case the row keeps its
        // previous contents.
        if (tasks == null || position >= tasks.size()) return;

        Task task = tasks.get(position);
        // Only the final row hides its divider: with 3 tasks, position 2 is the last.
        holder.bind(task, position == tasks.size() - 1);
    }

    @Override
    public int getItemCount() {
        return (tasks != null) ? tasks.size() : 0;
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        private TextView questionText;
        private ImageView iconView;
        private View dividerView;

        TaskViewHolder(View itemView, @NonNull final View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is being removed or the data changed before
                    // layout, so the tap is dropped instead of reading a stale index.
                    if (position == RecyclerView.NO_POSITION) return;
                    v.setTag(position);
                    listener.onClick(v);
                }
            });
            questionText = (TextView) itemView.findViewById(R.id.task_text);
            iconView = (ImageView) itemView.findViewById(R.id.task_icon);
            dividerView = itemView.findViewById(R.id.task_text_divider);
        }

        void bind(Task task,boolean isLast) {
            questionText.setText(task.getQuestion());

            if (isLast) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            // The same placeholder is shown while the icon loads and when it fails to load.
            ImageLoadingOptions imageLoadingOptions = new ImageLoadingOptions.Builder()
                    .load(task.getAndroidIconUrl())
                    .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                    .placeholderImage(Integer.valueOf(R.drawable.ic_taskbox_placeholder_haptiklib))
                    .errorImage(Integer.valueOf(R.drawable.ic_taskbox_placeholder_haptiklib))
                    .build();

            ImageLoader.downloadInto(iconView, imageLoadingOptions);
        }
    }
}

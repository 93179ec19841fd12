/*
 * Shows a task box inside a chat: a header, then a non-scrolling list of tasks. The header is the
 * business's taskbox header with the user's first name filled in, or a default string. Adapters
 * are shared across holders through a map passed in by the caller. When bind finds no adapter for
 * the chat id, it sets an animator and asks the presenter to load tasks with this holder as
 * callback. onTasksReceived keeps only tasks valid in the user's city, builds an adapter and
 * stores it in the map under "TSK" plus the business id.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Task;
import ai.welraro.android.sdk.emoji.NamePlaceholders;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.TaskBoxAdapter;
import ai.welraro.android.sdk.messaging.TaskBoxCallback;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskBoxHolder extends MessageViewHolder implements TaskBoxCallback {

    private WelraroTextView taskboxTitle;
    private RecyclerView taskList;

    private HashMap<String, TaskBoxAdapter> adaptersByChatId;
    private TaskBoxAdapter adapter;
    private MessagingPresenter presenter;

    public TaskBoxHolder(View itemView, HashMap<String, TaskBoxAdapter> adaptersByChatId, MessagingPresenter presenter) {
        super(itemView);

        taskboxTitle = (WelraroTextView) itemView.findViewById(R.id.taskbox_title);
        taskList = (RecyclerView) itemView.findViewById(R.id.task_list);
        // canScrollVertically returns false, so the inner list never scrolls on its own.
        taskList.setLayoutManager(new LinearLayoutManager(itemView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        this.adaptersByChatId = adaptersByChatId;
        this.presenter = presenter;

    }

    @Override
    public void bind(Chat chat) {
        if (cardView != null) {
            cardView.setBackground(ContextCompat.getDrawable(cardView.getContext(), R.drawable.bg_selector_foreground_color_primary));
        }

        if (!TextUtils.isEmpty(chat.getBusiness().getTaskboxHeader())) {
            taskboxTitle.setText(NamePlaceholders.replaceFirstName(chat.getBusiness().getTaskboxHeader(),
                    WelraroCache.INSTANCE.getUser().getFirstName()));
        } else {
            taskboxTitle.setText(taskboxTitle.getResources().getString(R.string.taskbox_default_header));
        }

        adapter = adaptersByChatId.get(chat.getId());
        // On a miss the field stays null and setAdapter below receives null. The presenter is
        // given this holder, a TaskBoxCallback, as the target for onTasksReceived, and the list
        // shows tasks once a later bind finds an adapter under this chat's id.
        if (adapter == null) {
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            animator.setAddDuration(100);
            animator.setRemoveDuration(100);
            taskList.setItemAnimator(animator);
            presenter.onTaskBoxViewBounded(this);
        }

        taskList.setAdapter(adapter);
    }

    @Override
    public void onTasksReceived(List<Task> tasks, int businessId) {
        ArrayList<Task> tasksInCity = new ArrayList<>();
        for (Task task : tasks) {
            // A task with a null city list is skipped; otherwise it is kept when validInUserCity
            // accepts the user's city airport code.
            if (task.getCityList() != null && task.validInUserCity(WelraroCache.INSTANCE.getUser().getCityAirportCode())) {
                tasksInCity.add(task);
            }
        }
        // The new adapter replaces the field and goes into the shared map; for example, business
        // id 7 stores it under "TSK7".
        adapter = new TaskBoxAdapter(tasksInCity, presenter);
        adapter.notifyDataSetChanged();
        adaptersByChatId.put("TSK" + businessId, adapter);
    }

}

/*
 * Lists saved projects, highest id first, and lets the user open or delete one. onCreate loads the
 * ProjectModel rows with one SQL query into projects. The inner ProjectAdapter draws each row's
 * name and a preview decoded from Base64. Tapping a row returns that project's id as the "project"
 * extra with RESULT_OK. Tapping its delete icon opens a confirm dialog that deletes the record,
 * removes the row, and shows the empty view once none remain.
 */
package com.zalrotor.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.zalrotor.R;
import com.zalrotor.app.AppUtils;
import com.zalrotor.widget.ProjectItemView;
import com.zalrotor.model.ProjectModel;

import java.util.List;

public class SelectProjectActivity extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * Filled once in onCreate; the adapter reads it directly and the delete dialog removes from
     * it, so the list and the adapter notifications must change together.
     */
    List<ProjectModel> projects;

    private class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

        @Override
        public int getItemCount() {
            return projects.size();
        }

        public void bindProject(ProjectViewHolder projectViewHolder, int position) {

            projectViewHolder.projectItem.getProjectName().setText(projects.get(position).getProjectName());

            // The preview is stored as a Base64 string; the decoded bytes go to Glide, which
            // center-crops them into the row's image view.
            Glide
                    .with(SelectProjectActivity.this)
                    .load(Base64.decode(projects.get(position).getProjectPreview(), Base64.DEFAULT))
                    .centerCrop()
                    .into(projectViewHolder.projectItem.getProjectPreview());
        }

        public ProjectViewHolder createItemView(ViewGroup viewGroup, int viewType) {

            // Every row is a new ProjectItemView; viewType is ignored because all rows share one
            // layout.
            return new ProjectViewHolder(new ProjectItemView(viewGroup.getContext()));
        }

        @Override
        public ProjectViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return createItemView(viewGroup, viewType);

        }

        @Override
        public void onBindViewHolder(ProjectAdapter.ProjectViewHolder viewHolder, int i) {
            bindProject(viewHolder, i);
        }

        class ProjectViewHolder extends RecyclerView.ViewHolder {

            ProjectItemView projectItem;

            public ProjectViewHolder(final ProjectItemView v) {
                super(v);
                this.projectItem = v;

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent data = new Intent();
                        // getAdapterPosition() is used as this holder's current position, so the id follows the row
                        // after earlier deletions.
                        data.putExtra("project", projects.get(getAdapterPosition()).getId());
                        setResult(RESULT_OK, data);

                        finish();
                    }
                });

                v.getDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(getAdapterPosition());
                    }
                });


            }
        }
    }



    /**
     * Asks before deleting the project at index. Cancel, a back press or a tap outside closes the
     * dialog without changing anything.
     */
    private void showDeleteDialog(int index) {
        final Dialog dialog = new Dialog(SelectProjectActivity.this, R.style.CustomDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_confirm_delete_project);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
            }
        });


        // The index is fixed when the dialog opens and captured as final for the confirm listener.
        final int position = index;
        dialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The database record is deleted first, while projects.get(position) still refers
                // to it.
                projects.get(position).delete();

                projects.remove(position);

                // Only this row is removed from the view, and the rows after it shift up by one.
                recyclerView.getAdapter().notifyItemRemoved(position);

                AppUtils.showCustomToast(SelectProjectActivity.this, "پروژه حذف شد");

                dialog.cancel();
                // When the last project is gone, the empty view is shown over the now-empty list.
                if (projects.size() == 0)
                    findViewById(R.id.no_project).setVisibility(View.VISIBLE);

            }

        });

        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);

        projects = ProjectModel.findWithQuery(ProjectModel.class, "SELECT * FROM PROJECT_MODEL ORDER BY ID DESC");

        // The list and adapter are set up only when projects exist; with none, recyclerView stays
        // null and only the empty view shows.
        if (projects != null && projects.size() > 0) {
            recyclerView = (RecyclerView) findViewById(R.id.rv_projects);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new ProjectAdapter());
        } else
            findViewById(R.id.no_project).setVisibility(View.VISIBLE);


        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectProjectActivity.this.onBackPressed();
            }
        });
    }
}

package com.zalrotor.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotor.R;
import com.zalrotor.app.App;

/**
 * Searches the online posts and lists their texts; picking one returns it under "text".
 */
public class SelectArtTextActivity extends PostSearchActivity {

    private class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PostViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_art_text, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(PostViewHolder viewHolder, int i) {
            // Rows show the post's text only; no picture is loaded.
            viewHolder.textView.setText(posts.get(i).getText());
        }

        class PostViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            public PostViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(R.id.text);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent data = new Intent();
                        // The caller reads the chosen text under "text".
                        data.putExtra("text", posts.get(getAdapterPosition()).getText());
                        setResult(RESULT_OK, data);

                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getApplication()).getAppComponent().inject(this);

        // One post per row.
        initViews(R.layout.activity_select_art_text, new LinearLayoutManager(this), new PostAdapter());
    }
}

// Stand-in for the GalleryFinal photo picker library (own code): the picker screen. A grid of the
// photos, each drawn by the configured ImageLoader; single mode returns the tapped photo, multi mode
// toggles up to max photos and OK returns them in the order tapped. Back returns nothing.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends Activity {
    private final CoreConfig config = GalleryFinal.coreConfig;
    private final List<PhotoInfo> photos = GalleryFinal.photos;
    private final List<PhotoInfo> picked = new ArrayList<>();
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int size = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(this);
        title.setTextColor(config.themeConfig.titleColor);
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (GalleryFinal.max > 0) {
            Button ok = new Button(this);
            ok.setId(android.R.id.button1);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
            bar.addView(ok);
        }
        root.addView(bar);

        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GFImageView view = (GFImageView) convertView;
                if (view == null) {
                    view = new GFImageView(PickerActivity.this);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // A picked photo is framed.
                int frame = picked.contains(photos.get(position)) ? 10 : 0;
                view.setPadding(frame, frame, frame, frame);
                view.setBackgroundColor(frame > 0 ? 0xFF2196F3 : 0);
                config.imageLoader.displayImage(PickerActivity.this, photos.get(position).getPhotoPath(), view,
                        config.themeConfig.defaultDrawable, size, size);
                return view;
            }
        };
        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        config.pauseOnScrollListener.activity = this;
        grid.setOnScrollListener(config.pauseOnScrollListener);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoInfo photo = photos.get(position);
                if (GalleryFinal.max == 0) {
                    picked.add(photo);
                    done();
                    return;
                }
                if (!picked.remove(photo) && picked.size() < GalleryFinal.max) {
                    picked.add(photo);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void showCount() {
        title.setText(GalleryFinal.max == 0 ? "Pick a photo"
                : "Pick photos (" + picked.size() + "/" + GalleryFinal.max + ")");
    }

    private void done() {
        if (picked.isEmpty()) {
            GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "No photo picked");
        } else {
            GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, new ArrayList<>(picked));
        }
        finish();
    }

    @Override
    public void finish() {
        config.imageLoader.clearMemoryCache();
        super.finish();
    }
}

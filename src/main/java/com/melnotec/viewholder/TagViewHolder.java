/*
 * Turns every row of a cursor into a Tag2 built from its name and path columns, using the row
 * colour given at construction. The tags are then passed to TagView together with a space
 * separator, the listener set through setTagListener, and the value 11. The listener is read at
 * bind time, so setTagListener must run before bindTags for the tags to get it.
 */
package com.melnotec.viewholder;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseCursorAdapter;
import app.callback.FilterListener;

import com.melnotec.R;
import com.melnotec.UI.tagview.TagView;
import com.melnotec.UI.tagview.Tag2;

import java.util.ArrayList;
import java.util.List;

public class TagViewHolder extends RecyclerView.ViewHolder {
    private final TagView tagView;
    private final int color;
    private FilterListener tagListener;

    public TagViewHolder(View view, int rowColor, int textColor) {
        super(view);
        tagView = view.findViewById(R.id.itemView);
        tagView.setTextColor(textColor);
        color = rowColor;
    }

    public void bindTags(Cursor cursor) {
        try {
            List<Tag2> tags = new ArrayList<>();

            // A null cursor leaves the TagView unchanged, while an empty cursor still calls
            // setTags with an empty array.
            if (cursor != null) {
                // The loop moves the cursor itself and leaves it past the last row.
                if (cursor.moveToFirst()) {
                    do {
                        int nameIndex = cursor.getColumnIndex("name");
                        // If the name column is absent, every row is skipped. A missing path
                        // column throws instead and is caught below.
                        if (nameIndex >= 0) {
                            tags.add(
                                    new Tag2(
                                            cursor.getString(nameIndex),
                                            color,
                                            cursor.getString(cursor.getColumnIndexOrThrow("path"))
                                    )
                            );
                        }
                    } while (cursor.moveToNext());
                }
                tagView.setTags(
                        tags.toArray(new Tag2[tags.size()]),
                        " ",
                        tagListener,
                        11
                );
            }
        } catch (Exception e) {
            // Any exception is only printed, so the TagView does not receive this bind's tags.
            e.printStackTrace();
        }
    }

    public void setTagListener(FilterListener listener) {
        tagListener = listener;
    }

    public void setAdapter(BaseCursorAdapter<RecyclerView.ViewHolder, ?> adapter) {
    }
}

package com.yandex.bricks;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A list row bound to one item at a time: the adapter binds it, and tells it when the row is recycled. */
public abstract class BrickViewHolder extends RecyclerView.ViewHolder {
    private Object item;

    public BrickViewHolder(@NonNull View view) {
        super(view);
    }

    /** The item bound, or null. */
    protected Object getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    protected <T> T model() {
        return (T) item;
    }

    public void bind(@NonNull Object item) {
        this.item = item;
        onBind();
    }

    protected void onBind() {
    }

    public void onRecycled() {
        item = null;
    }

    /** Whether the keys [a] and [b] name the same item. */
    public abstract boolean areItemsTheSame(@NonNull Object a, @NonNull Object b);
}

/*
 * Badge view that draws an optional plus glyph next to a text, which is either a raw string or an
 * amount formatted by the LocaleProvider. The glyph drawable and margins come from a big or small
 * variant chosen by badge size. Text size, color, font and glyph side come from styled attributes.
 * Measured width comes from overrideWidth or from contentWidth plus padding, and height is padding
 * only. Text is ellipsized to the width left after padding and glyph. Accessibility and formatted
 * drawing need localeProvider and stringsResolver assigned first, or they throw
 * IllegalStateException.
 */
package com.yandex.plus.home.badge.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;

import badge.BaseBadgeView;

import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition;
import com.yandex.plus.core.strings.PlusSdkBrandType;

import config.BadgeConfig;

import java.util.List;
import java.util.Objects;

import locale.LocaleProvider;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import ru.yandex.mobile.gasstations.R;

import strings.StringsResolver;

import utils.DimensionUtils2;
import utils.ResourceUtils;

public class CashbackAmountView extends BaseBadgeView {
    /**
     * Value reported to accessibility, which setAmountQuite sets. The formatted text drawn on
     * screen uses displayedAmount instead.
     */
    public double amount;
    public StringsResolver stringsResolver;
    public PlusSdkBrandType brandType;
    public int ascentHeight;
    public double displayedAmount;
    public double previousAmount;
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    /**
     * Raw string drawn when useRawText is set and in the alpha pass. onLayout overwrites it with
     * its width-fitted form.
     */
    public String text = "";
    public LocaleProvider localeProvider = null;
    public PlusBadgeInnerViewsPosition glyphPosition = null;
    /**
     * This is not the View alpha. It scales the vertical offset of the extra text pass in
     * drawContent, and values below 0.99 turn that pass on.
     */
    public float alpha = 1.0f;
    public int measuredContentWidth = 0;
    public int measuredContentHeight = 0;
    public int contentWidth;
    /**
     * Half of this value is added below the vertical center to place the baseline of the raw text.
     */
    public int looksLikeMultilineTextApproximateSize = 0;
    public int textHeight;
    /**
     * -1 means no override; any other value is returned as the content width as is.
     */
    public int overrideWidth = -1;
    public boolean useFormattedText = false;
    public boolean useRawText = false;
    public boolean hasGlyph = false;
    public final DrawableHolder glyph;
    public final int glyphStartMargin;
    public final int glyphToTextMargin;

    static {
        new DecelerateInterpolator();
    }

    public CashbackAmountView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ValueAnimator.ofFloat(0.0f, 1.0f);
        new RectF();
        new Path();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        BadgeConfig badgeConfig = new BadgeConfig(context);
        int badgeSize = BadgeSize.current;
        Drawable glyphDrawable;
        // When the current badge size is over the config's sizeLimit, the big glyph and big start
        // margin are used and the glyph-to-text margin is 0. Otherwise the small variants are
        // used.
        if (badgeSize > badgeConfig.sizeLimit) {
            glyphDrawable = ResourceUtils.getDrawable(badgeConfig.context, R.drawable.plus_sdk_ic_plus_glyph_badge_big);
            // A missing drawable fails construction with NullPointerException.
            Objects.requireNonNull(glyphDrawable);
        } else {
            glyphDrawable = ResourceUtils.getDrawable(badgeConfig.context, R.drawable.plus_sdk_ic_plus_glyph_badge_small);
            Objects.requireNonNull(glyphDrawable);
        }
        this.glyph = new DrawableHolder(glyphDrawable);
        this.glyphStartMargin = badgeSize > badgeConfig.sizeLimit
                ? ResourceUtils.getDimensionPixelSize(badgeConfig.context, R.dimen.plus_sdk_cashback_glyph_start_margin_big_badge)
                : ResourceUtils.getDimensionPixelSize(badgeConfig.context, R.dimen.plus_sdk_cashback_glyph_start_margin_small_badge);
        this.glyphToTextMargin = badgeSize > badgeConfig.sizeLimit ? 0
                : ResourceUtils.getDimensionPixelSize(badgeConfig.context, R.dimen.plus_sdk_cashback_glyph_to_text_margin_small_badge);
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CashbackAmountView, 0, 0);
        try {
            // Reads text size at index 2 (default 0), color at 0 (default white), font at 1 and
            // glyph side at 3.
            int textSize = attributes.getDimensionPixelSize(2, 0);
            int textColor = attributes.getColor(0, ContextCompat.getColor(getContext(), android.R.color.white));
            int fontId = attributes.getResourceId(1, 0);
            // The font is applied only for a positive resource id, so 0 keeps the default
            // typeface.
            if (fontId > 0) {
                this.textPaint.setTypeface(ResourcesCompat.getFont(getContext(), fontId));
            }
            this.textPaint.setTextSize(textSize);
            this.textPaint.setColor(textColor);
            int position = attributes.getInt(3, 0);
            // Position 1 gives RIGHT, and 0 or any other value gives LEFT.
            this.glyphPosition = position != 0 ? position != 1 ? PlusBadgeInnerViewsPosition.LEFT : PlusBadgeInnerViewsPosition.RIGHT : PlusBadgeInnerViewsPosition.LEFT;
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading throws.
            attributes.recycle();
        }
    }

    /**
     * Formats amount first, so a missing LocaleProvider throws before the resolver is checked. The
     * result is then inserted into the label that the StringsResolver picks.
     */
    private String getAccessibilityBadgeText() {
        String countFormatted = getLocaleProvider().format(this.amount);
        Context context = getContext();
        StringsResolver plusHomeTheme = this.stringsResolver;
        if (plusHomeTheme != null) {
            return context.getString(plusHomeTheme.resolve(R.string.PlusBadge_PointsCount_AccessibilityLabel), countFormatted);
        }
        throw new IllegalStateException("StringsResolver in CashbackAmountFormat must be set by initWithParams()!");
    }

    public final float getTextStartX(float fullTextWidth) {
        // With the glyph on the LEFT, the text is right-aligned. For example, width 100, end
        // padding 8 and text width 40 start it at 52. Otherwise it starts at the start padding.
        return this.glyphPosition == PlusBadgeInnerViewsPosition.LEFT ? getWidth() - getPaddingEnd() - fullTextWidth : getPaddingStart();
    }

    /**
     * Strings of up to 10 characters are returned as they are. Longer ones are ellipsized at the
     * end to the pixel width of their first 10 characters.
     */
    public final String truncateText(String str) {
        int limit = 10;
        if (str.length() <= 10) {
            return str;
        }
        Rect textBounds = new Rect();
        this.textPaint.getTextBounds(str, 0, limit, textBounds);
        return TextUtils.ellipsize(str, this.textPaint, textBounds.width(), TextUtils.TruncateAt.END).toString();
    }

    public final String fitTextToWidth(String txt) {
        // Bounds are measured into the shared textBounds field, which is overwritten on each call.
        this.textPaint.getTextBounds(txt, 0, txt.length(), this.textBounds);
        float w = this.textBounds.width();
        float maxWidth = getTextAvailableWidth();
        if (w > maxWidth) {
            return TextUtils.ellipsize(txt, this.textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
        }
        return txt;
    }

    public final LocaleProvider getLocaleProvider() {
        LocaleProvider localeProvider = this.localeProvider;
        if (localeProvider != null) {
            return localeProvider;
        }
        throw new IllegalStateException("LocaleProvider in CashbackAmountFormat must be set by initWithParams()!");
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setContentDescription(getAccessibilityBadgeText());
    }

    /**
     * Appends the label to the event text and returns true without calling super.
     */
    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        List<CharSequence> text = event.getText();
        text.add(getAccessibilityBadgeText());
        return true;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void refresh() {
        requestLayout();
        invalidate();
    }

    public final void updateLayoutIfNeeded() {
        // Compares against the sizes recorded by the last onMeasure, so layout is requested only
        // when the width or the padding-based height has changed.
        boolean widthChanged = this.measuredContentWidth != getContentWidth();
        boolean heightChanged = this.measuredContentHeight != getPaddingTop() + getPaddingBottom();
        if (widthChanged || heightChanged) {
            requestLayout();
        }
    }

    /**
     * For example, contentWidth 60 with padding 8 on each side gives 76. contentWidth 0 gives 0
     * whatever the padding.
     */
    public final int getContentWidth() {
        int overrideWidth = this.overrideWidth;
        if (overrideWidth != -1) {
            return overrideWidth;
        }
        int contentWidth = this.contentWidth;
        int measuredWidth;
        if (contentWidth == 0) {
            measuredWidth = 0;
        } else {
            measuredWidth = getPaddingLeft() + contentWidth + getPaddingRight();
        }
        return measuredWidth;
    }

    /**
     * Used both to shrink the text space and to place a right-side glyph, so it includes
     * glyphToTextMargin.
     */
    public final int getGlyphWidth() {
        if (this.hasGlyph) {
            int glyphWidth = ((Drawable) this.glyph.drawable).getMinimumWidth();
            return glyphWidth + this.glyphToTextMargin;
        }
        return 0;
    }

    public final int getTextAvailableWidth() {
        // Depends on a prior measure. For example, 120 - 8 - 8 - 24 leaves 80 px for text.
        return getMeasuredWidth() - getPaddingStart() - getPaddingEnd() - getGlyphWidth();
    }

    public void setTextAlpha(int alpha) {
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measuredContentWidth = getContentWidth();
        // Content adds no height. resolveSize lets the parent's specs cap or replace both values.
        this.measuredContentHeight = getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(View.resolveSize(this.measuredContentWidth, widthMeasureSpec), View.resolveSize(this.measuredContentHeight, heightMeasureSpec));
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refits after every layout, so the stored raw text is replaced by its ellipsized form for
        // the current width.
        this.text = fitTextToWidth(this.text);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pivot at the top-right corner, so scaling anchors there.
        setPivotX(w);
        setPivotY(0.0f);
    }

    @Override
    public final void drawContent(Canvas canvas) {
        canvas.save();
        if (this.hasGlyph) {
            DrawableHolder drawableHolder = this.glyph;
            // On the LEFT the glyph sits glyphStartMargin from the left edge. Otherwise, for
            // example, width 100, margin 8 and glyph width 24 give 100 - 4 - 24 = 72.
            int glyphX = this.glyphPosition == PlusBadgeInnerViewsPosition.LEFT ? this.glyphStartMargin : (getWidth() - (this.glyphStartMargin / 2)) - getGlyphWidth();
            int minimumHeight = ((Drawable) this.glyph.drawable).getMinimumHeight();
            // Centers the glyph in the drawing area. For example, top 4, height 32 and glyph 16
            // give 4 + 8 = 12.
            int glyphY = getDrawingTop() + ((getDrawingHeight() - minimumHeight) / 2);
            canvas.save();
            canvas.translate(glyphX, glyphY);
            ((Drawable) drawableHolder.drawable).draw(canvas);
            canvas.restore();
        }
        // Always 0, so the main text pass has no vertical offset.
        int translationYDiff = (int) (0.0f * getHeight());
        // For example, alpha 0.5 in a 40 px tall view moves the extra pass 20 px down.
        int translationYDiffText = (int) (this.alpha * getHeight());
        // Raw text wins over the formatted amount when both flags are set.
        if (this.useRawText) {
            // Passing the whole available width puts a LEFT-glyph text at start padding plus glyph
            // width when the width matches the measured width.
            float startX = getTextStartX(getTextAvailableWidth());
            float centerY = getDrawingTop() + (getDrawingHeight() / 2.0f);
            canvas.drawText(this.text, startX, (this.looksLikeMultilineTextApproximateSize / 2.0f) + centerY + translationYDiff, this.textPaint);
        } else if (this.useFormattedText) {
            // Formats and refits on every draw, so it needs LocaleProvider set.
            String txt = fitTextToWidth(getLocaleProvider().format(this.displayedAmount));
            float startX = getTextStartX(getTextAvailableWidth());
            float centerY = getDrawingTop() + (getDrawingHeight() / 2.0f);
            canvas.drawText(txt, startX, (this.textHeight / 2.0f) + centerY + translationYDiff, this.textPaint);
        }
        // This pass draws the raw text at its own measured width, shifted by translationYDiffText,
        // whenever alpha is below 0.99.
        if (this.alpha < 0.99d) {
            float startX = getTextStartX(this.textPaint.measureText(this.text));
            float centerY = getDrawingTop() + (getDrawingHeight() / 2.0f);
            canvas.drawText(this.text, startX, (this.looksLikeMultilineTextApproximateSize / 2.0f) + centerY + translationYDiffText, this.textPaint);
        }
        canvas.restore();
    }

    public void setAmountQuite(Double amount) {
        this.amount = amount.doubleValue();
        // The amount is stored at once, but refresh is handed to DimensionUtils2.postOnView rather
        // than run in place.
        DimensionUtils2.postOnView(this, new Runnable() {
            @Override
            public final void run() {
                CashbackAmountView.this.refresh();
            }
        });
    }

    public static String accessibilityBadgeTextOf(CashbackAmountView view) {
        return view.getAccessibilityBadgeText();
    }

    public void setupGlyphPosition(PlusBadgeInnerViewsPosition glyphPosition) {
        this.glyphPosition = glyphPosition;
    }

    public void setTextColorInt(int color) {
        this.textPaint.setColor(color);
        // mutate stops the tint from spreading through drawable state shared with other users, and
        // SRC_ATOP paints the glyph's opaque pixels in the text color.
        Drawable mutableDrawable = ((Drawable) this.glyph.drawable).mutate();
        mutableDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public void setTextColorRes(int textColorId) {
        setTextColorInt(ContextCompat.getColor(getContext(), textColorId));
    }

    public int getTextColor() {
        return this.textPaint.getColor();
    }
}

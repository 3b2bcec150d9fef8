/*
 * Draws the author header of grouped timeline messages in a RecyclerView: a name, an optional
 * admin badge and an avatar, in a strip of height authorContainerSize above the message.
 * drawAuthor reads each holder's group data and skips holders without an author. It builds the
 * strip from the child's hit rect and fetches a cached or newly created user-info subscription per
 * author id. It then fits the name and badge into the width, draws them, stores the tappable area
 * in holder.authorRect and paints the avatar square at the start edge. getAuthorAt later hit-tests
 * those stored rects, the offset and size getters report matching spacing, and clearCaches closes
 * the cached subscriptions.
 */
package com.yandex.messaging.internal.view.timeline

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import debug.Asserts
import fonts.TypefaceProvider
import listeners.Subscription2
import ru.yandex.mobile.gasstations.R
import theme.Themes
import timeline.GroupAdapterData
import timeline.TimelineViewHolder
import ui.Dimensions
import users.DisplayUserInfo
import users.DisplayUserObservable
import utils.ThreadAsserts

class TimelineAuthorDecoration(
    activity: Activity,
    typefaceProvider: TypefaceProvider,
    displayUserObservable: kq0.a_2<DisplayUserObservable>
) {
    private val adminBadgeTextPaint: TextPaint
    private val nameTextPaint: TextPaint
    private val displayUserObservable: kq0.a_2<DisplayUserObservable>
    private val adminBadgeText: String
    private val authorContainerSize: Int
    /**
     * Least space, in pixels, worth ellipsizing the admin badge into; below this the badge is
     * dropped entirely.
     */
    private val minTruncatedWidth: Int
    private val otherMessageLeftMargin: Int
    private val nameTopMargin: Int
    private val adminBadgeLeftMargin: Int
    /**
     * Scratch rect reused and mutated in place by every drawAuthor call, first as the whole author
     * area and then as the avatar square.
     */
    private val bounds = Rect()
    /**
     * One subscription per author id, created on first draw and kept until clearCaches closes it.
     */
    private val userInfos: HashMap<String, DisplayUserInfo> = HashMap()
    private val avatars: HashMap<String, Drawable> = HashMap()
    /**
     * Read on every draw, so replacing the set changes which badges appear at the next redraw.
     */
    var adminIds: Set<String> = HashSet()
    var onInvalidate: () -> Unit = {}

    init {
        this.displayUserObservable = displayUserObservable
        val resources = activity.getResources()
        authorContainerSize =
            resources.getDimensionPixelSize(R.dimen.chat_timeline_author_container_size)
        minTruncatedWidth = Dimensions.dpToPx(5)
        otherMessageLeftMargin =
            resources.getDimensionPixelSize(R.dimen.timeline_message_other_message_left_margin)
        nameTopMargin =
            resources.getDimensionPixelSize(R.dimen.chat_timeline_author_name_top_margin)
        adminBadgeLeftMargin =
            resources.getDimensionPixelSize(R.dimen.chat_timeline_admin_badge_left_margin)
        adminBadgeText = resources.getString(R.string.group_chat_admin_badge)
        nameTextPaint = TextPaint().apply {
            setTextSize(Dimensions.spToPx(12))
            setColor(
                Themes.resolveColor(
                    activity,
                    R.attr.messagingCommonTextSecondaryColor
                )
            )
            setAntiAlias(true)
            setTextAlign(Paint.Align.LEFT)
            setTypeface(typefaceProvider.getMedium())
        }
        adminBadgeTextPaint = TextPaint().apply {
            setTextSize(Dimensions.spToPx(12))
            setColor(
                Themes.resolveColor(
                    activity,
                    R.attr.messagingCommonTextSecondaryTransparent50PercentColor
                )
            )
            setAntiAlias(true)
            setTextAlign(Paint.Align.LEFT)
            setTypeface(typefaceProvider.getRegular())
        }
    }

    /**
     * Closes each cached subscription and detaches avatar callbacks before emptying the maps, so
     * the next drawAuthor resubscribes from scratch.
     */
    fun clearCaches() {
        for (userInfo in userInfos.values) {
            userInfo.close()
        }
        for (drawable in avatars.values) {
            drawable.setCallback(null)
        }
        userInfos.clear()
        avatars.clear()
    }

    fun drawAuthor(parent: RecyclerView, child: View, canvas: Canvas) {
        val holder =
            parent.U(child) as TimelineViewHolder
        val adapterData: GroupAdapterData? =
            holder.groupArgs
        if (adapterData !is GroupAdapterData.WithAuthor) {
            return
        }
        // Vertical placement is taken straight from the hit rect, so vertical padding on the child
        // would misplace the header.
        Asserts.assertEquals(0, child.getPaddingTop())
        Asserts.assertEquals(0, child.getPaddingBottom())
        val authorId = holder.groupArgs.authorId()
        val isLeftToRight = child.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL
        var marginStart = if (isLeftToRight) otherMessageLeftMargin else 0
        var marginEnd = if (isLeftToRight) 0 else otherMessageLeftMargin
        child.getHitRect(bounds)
        // Bounds are widened by the margin on the start side only and shrunk by horizontal
        // padding, so the avatar column lies inside them.
        bounds.left = bounds.left + child.getPaddingLeft() - marginStart
        bounds.right = bounds.right - child.getPaddingRight() + marginEnd
        // Only the top moves up; the bottom stays at the child's bottom, so bounds span the strip
        // plus the message.
        bounds.top = bounds.top - authorContainerSize
        var userInfo =
            userInfos[authorId]
        // Cache miss: a subscription is created once per author and reused on later frames.
        if (userInfo == null) {
            val observable = displayUserObservable.get()!!
            val listener = Subscription2(this, authorId, 6)
            // The cache maps are plain HashMaps used during drawing, so subscription creation is
            // checked to happen on the main thread.
            ThreadAsserts.assertMainThread()
            val subscription: DisplayUserInfo =
                observable.UserInfoSubscription(observable.getUser(authorId), listener)
            userInfos[authorId] = subscription
            userInfo = subscription
        }
        var text: String = userInfo.getName()
        var nameWidth = nameTextPaint.measureText(text)
        var availWidthPx = (bounds.width() - otherMessageLeftMargin).toFloat()
        var adminBadgeWidth = 0f
        var internalStartMargin: Int = 0
        var adminText: String? = null
        // A name that must be truncated leaves no room, so an admin author whose name is
        // ellipsized gets no badge at all.
        if (availWidthPx < nameWidth) {
            text =
                TextUtils.ellipsize(
                    text,
                    nameTextPaint,
                    availWidthPx,
                    TextUtils.TruncateAt.END
                ).toString()
            nameWidth = nameTextPaint.measureText(text)
        } else if (adminIds.contains(authorId)) {
            adminText = adminBadgeText
            adminBadgeWidth = adminBadgeTextPaint.measureText(adminText)
            internalStartMargin = adminBadgeLeftMargin
            // Example: availWidthPx 260, name 200, badge margin 8 leave 52; a 60 px badge is
            // ellipsized to fit 52, while a remainder under minTruncatedWidth removes the badge.
            availWidthPx = availWidthPx - nameWidth - internalStartMargin
            if (availWidthPx < adminBadgeWidth) {
                if (availWidthPx < minTruncatedWidth) {
                    adminText = null
                    adminBadgeWidth = 0f
                } else {
                    adminBadgeWidth = availWidthPx
                    adminText = TextUtils.ellipsize(
                        adminText,
                        adminBadgeTextPaint,
                        adminBadgeWidth,
                        TextUtils.TruncateAt.END
                    ).toString()
                    // Re-measured because ellipsized text can be narrower than the space it was
                    // fitted into.
                    adminBadgeWidth = adminBadgeTextPaint.measureText(adminText)
                }
            }
        }
        val textTopPosY = bounds.top + nameTopMargin
        if (isLeftToRight) {
            // Starts at the child's content edge, past the avatar column at bounds.left.
            val nameTextPosX: Int = bounds.left + otherMessageLeftMargin
            canvas.drawText(
                text,
                nameTextPosX.toFloat(),
                textTopPosY.toFloat(),
                nameTextPaint
            )
            if (adminText != null) {
                val adminTextPosX: Float = nameTextPosX + nameWidth + internalStartMargin
                canvas.drawText(
                    adminText,
                    adminTextPosX,
                    textTopPosY.toFloat(),
                    adminBadgeTextPaint
                )
            }
            // The tap area runs from the avatar column to the end of the name; the badge to its
            // right is excluded.
            holder.authorRect.set(
                bounds.left,
                bounds.top,
                (nameTextPosX + nameWidth).toInt(),
                bounds.top + authorContainerSize
            )
        } else {
            // In RTL the name is right-aligned to the content edge and the badge goes to its left.
            val nameTextPosX: Float = bounds.right - otherMessageLeftMargin - nameWidth
            if (adminText != null) {
                val adminTextPosX: Float =
                    nameTextPosX - (adminBadgeWidth + internalStartMargin)
                canvas.drawText(
                    adminText,
                    adminTextPosX,
                    textTopPosY.toFloat(),
                    adminBadgeTextPaint
                )
            }
            canvas.drawText(
                text,
                nameTextPosX,
                textTopPosY.toFloat(),
                nameTextPaint
            )
            // In RTL the tap area runs from the name's left edge to the avatar column at the
            // right.
            holder.authorRect.set(
                nameTextPosX.toInt(),
                bounds.top,
                bounds.right,
                bounds.top + authorContainerSize
            )
        }
        // The avatar square, authorContainerSize wide, sits in the start-side margin.
        if (isLeftToRight) {
            bounds.left = bounds.left
            bounds.right = bounds.left + authorContainerSize
        } else {
            bounds.left = bounds.right - authorContainerSize
            bounds.right = bounds.right
        }
        bounds.top = bounds.top
        // Bottom is reset so the avatar fills only the header strip, not the message below it.
        bounds.bottom = bounds.top + authorContainerSize
        val avatar = userInfo.getAvatar()
        avatar.setBounds(bounds)
        avatar.draw(canvas)
    }

    /**
     * Returns (chatId, authorId) for the first visible holder whose authorRect contains the touch.
     * If that holder lacks either id, the result is null and no later child is checked.
     */
    fun getAuthorAt(parent: RecyclerView, e: MotionEvent): Pair<String, String>? {
        val x: Int = e.getX().toInt()
        val y: Int = e.getY().toInt()
        for (i in 0 until parent.getChildCount()) {
            val holder =
                parent.U(
                    parent.getChildAt(i)
                ) as BaseTimelineViewHolder
            if (holder.authorRect.contains(x, y)) {
                val authorId = holder.authorId ?: return null
                val chatId = holder.chatId ?: return null
                return Pair(chatId, authorId)
            }
        }
        return null
    }

    /**
     * Both side offsets return the same margin for authored items regardless of layout direction,
     * and drawAuthor places the avatar inside that margin.
     */
    fun getItemOffsetLeft(parent: RecyclerView, child: View): Int {
        val h =
            parent.U(child) as TimelineViewHolder
        return if (h.groupArgs !is GroupAdapterData.WithAuthor) {
            0
        } else otherMessageLeftMargin
    }

    fun getItemOffsetRight(parent: RecyclerView, child: View): Int {
        val h =
            parent.U(child) as TimelineViewHolder
        return if (h.groupArgs !is GroupAdapterData.WithAuthor) {
            0
        } else otherMessageLeftMargin
    }

    /**
     * Extra top space an authored item needs for the header strip drawn above it by drawAuthor;
     * items without an author get none.
     */
    fun getAuthorContainerSize(parent: RecyclerView, child: View): Int {
        val h =
            parent.U(child) as TimelineViewHolder
        return if (h.groupArgs is GroupAdapterData.WithAuthor) {
            authorContainerSize
        } else 0
    }
}

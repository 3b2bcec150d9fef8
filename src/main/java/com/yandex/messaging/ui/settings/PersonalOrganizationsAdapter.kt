/*
 * Lists organizations as text rows in a recycler view and marks the current one with a check mark.
 * A tap on a row reports that organization through onOrganizationClick. setData replaces the whole
 * list and the current id together, then redraws every row.
 */
package com.yandex.messaging.ui.settings

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.internal.storage.ChatStorageState

/** The rows of the user's organizations, the current one checked; a tap on one picks it. */
class PersonalOrganizationsAdapter : RecyclerView.Adapter<PersonalOrganizationsAdapter.Holder>() {

    class Organization(val id: Long, val name: String, val avatar: Drawable?) {
        /**
         * An organization built from the stored state has no avatar.
         */
        constructor(organization: ChatStorageState.Organization) : this(organization.id, organization.name, null)
    }

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    var onOrganizationClick: ((Organization) -> Unit)? = null

    private var organizations: List<Organization> = emptyList()
    /**
     * Null, or an id that matches no organization in the list, leaves every row unchecked.
     */
    private var currentId: Long? = null

    fun setData(organizations: List<Organization>, currentId: Long?) {
        this.organizations = organizations
        this.currentId = currentId
        notifyDataSetChanged()
    }

    override fun getItemCount() = organizations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        setPadding(48, 32, 48, 32)
        compoundDrawablePadding = 32
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val organization = organizations[position]
        // For example, with currentId 7, the organization with id 7 and name Sales shows as "✓
        // Sales", and every other row shows its plain name.
        holder.view.text = if (organization.id == currentId) "✓ ${organization.name}" else organization.name
        // A null avatar clears the left drawable, so a recycled row does not keep the previous
        // organization's avatar.
        holder.view.setCompoundDrawablesWithIntrinsicBounds(organization.avatar, null, null, null)
        // The callback is read at tap time, so setting onOrganizationClick after binding still
        // takes effect.
        holder.view.setOnClickListener { onOrganizationClick?.invoke(organization) }
    }
}

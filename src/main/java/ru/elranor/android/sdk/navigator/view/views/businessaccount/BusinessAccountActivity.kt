/*
 * Hosts business-account screens under a toolbar, with BusinessAccountScreen as the router root on
 * first creation. It also receives two results and forwards them through the router. A picked
 * contact is read via the content resolver and sent as "PICK_CONTACT_RESULT". A held READ_CONTACTS
 * permission is sent as "PERMISSIONS_GRANTED_RESULT". The navigator and permissionHelper.activity
 * are set in onResumeFragments and cleared in onPause, so they reference the activity only while
 * it is resumed. Both hardware back and the toolbar home arrow go through the router.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount

import activities.BaseToolbarActivity
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import businessrouting.BusinessAccountResumeCallback
import businessrouting.BusinessAccountRouter
import businessscreens.BusinessAccountScreen
import helpers.ContactsProvider
import helpers.PermissionHelper
import lifecycle.applyAutoDispose
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.yandex.mobile.gasstations.R

internal class BusinessAccountActivity : BaseToolbarActivity(), BaseRouterProvider {

    private val contactsProvider by lazy { ContactsProvider(this) }

    val routerInstance by lazy {
        applyAutoDispose(BusinessAccountRouter())
    }

    val manager by lazy { BusinessAccountManager() }

    val permissionHelper by lazy { PermissionHelper(applicationContext) }

    override fun getRouter(): Router = routerInstance

    /**
     * This is the request code that the contact result is matched against in onActivityResult.
     */
    private val PERMISSION_RESULT = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only an OK result with an intent for this request code is processed. Cancelled or
        // unrelated results are ignored.
        if (requestCode == PERMISSION_RESULT && intent != null &&
            resultCode == RESULT_OK
        ) {
            val provider = contactsProvider
            var contact: ContactsProvider.Contact? = null
            var cursor: Cursor? = null
            try {
                val resolver = provider.context.contentResolver
                // A null data Uri throws here. The catch below absorbs it and contact stays null.
                val data = intent.data!!
                val projection = ContactsProvider.projection
                cursor = resolver.query(data, projection, null, null, null)
                cursor?.let {
                    // Only the first row is read, using the first two projection columns in order.
                    // On an empty cursor the column reads throw, and the catch leaves contact
                    // null.
                    it.moveToFirst()
                    contact = ContactsProvider.Contact(
                        it.getString(it.getColumnIndex(projection[0])),
                        it.getString(it.getColumnIndex(projection[1]))
                    )
                }
            } catch (e: Throwable) {
                // a failed lookup leaves no contact to report
            }
            // The cursor is closed after the try, whether or not the lookup failed.
            cursor?.close()
            // A result is sent only when a contact was actually built.
            contact?.let {
                routerInstance.sendResult("PICK_CONTACT_RESULT", it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply {
            id = R.id.fragment_container
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        setContentView(container)

        // The toolbar shows an up arrow, no shadow and an empty title.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        supportActionBar?.setElevation(0f)
        title = ""
        if (savedInstanceState == null) {
            routerInstance.newRootScreen(BusinessAccountScreen())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow is treated as back, which goes through the router. super still runs
        // afterwards.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onPause() {
        // Cleared before pausing so the helper does not keep a reference to a paused activity.
        permissionHelper.activity = null
        routerInstance.removeNavigator()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This checks the current permission state, not grantResults or requestCode. Any
        // permission result therefore sends the granted result whenever READ_CONTACTS is held.
        if (ContextCompat.checkSelfPermission(
                permissionHelper.context,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            routerInstance.sendResult(
                "PERMISSIONS_GRANTED_RESULT",
                Unit
            )
        }
    }

    override fun onResumeFragments() {
        permissionHelper.activity = this
        routerInstance.setNavigator(
            BusinessAccountResumeCallback(
                this
            )
        )
        super.onResumeFragments()
    }

    override fun onBackPressed() {
        // super is not called. The router alone decides what back does.
        routerInstance.back()
    }
}

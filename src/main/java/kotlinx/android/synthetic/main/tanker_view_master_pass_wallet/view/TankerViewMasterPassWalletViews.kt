package kotlinx.android.synthetic.main.tanker_view_master_pass_wallet.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R

/** The views of layout/tanker_view_master_pass_wallet, looked up by id in the view that holds them. */
val View.actionBar: View get() = findViewById(R.id.actionBar)
val View.backIv: ImageView get() = findViewById(R.id.backIv)
val View.editTv: TextView get() = findViewById(R.id.editTv)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val View.masterPassFooter: TextView get() = findViewById(R.id.masterPassFooter)

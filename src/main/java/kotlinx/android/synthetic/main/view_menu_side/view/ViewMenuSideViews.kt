package kotlinx.android.synthetic.main.view_menu_side.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R

/** The views of layout/view_menu_side, looked up by id in the view that holds them. */
val View.sideMenuRv: RecyclerView get() = findViewById(R.id.sideMenuRv)

package carcreator

import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorSource
import ru.elranor.android.sdk.navigator.view.views.car.add.search.CarSearchFragment

/** The car creator's first screen: the plate input, for a car added from [source]. */
internal fun CarCreatorAction(source: CarCreatorSource) = FragmentScreen { CarSearchFragment().apply { arguments = bundleOf("KEY_SOURCE" to source) } }

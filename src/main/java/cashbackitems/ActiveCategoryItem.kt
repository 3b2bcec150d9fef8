package cashbackitems

import com.yandex.bank.core.utils.text.Text
import images.ImageModel

/** A category chosen in one of the account's promos, as the cashback dashboard lists it; [description] tells about it. */
internal data class ActiveCategoryItem(val image: ImageModel, val title: Text, val percent: String, val description: Text)

/*
 * Shows call history rows in a RecyclerView, turning each CallRecord into one item_recent view
 * with number, time and a category line. The adapter has no way to swap its list, so
 * RecentLifecycleObserver builds a new adapter instead. The category line comes from the record's
 * typeData characters, mapped through CATEGORIES and the activity's strings.
 */
package recent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.MainActivity
import callfilter.app.R
import storage.CallRecord

class RecentAdapter(val list: List<CallRecord>, val activity: MainActivity) :
    RecyclerView.Adapter<RecentAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.recentNumber)
        val time: TextView = view.findViewById(R.id.recentTime)
        val category: TextView = view.findViewById(R.id.recentCategory)
    }

    /**
     * Inflated without attaching to the parent; RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_recent, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val call = list[position]
        // A label of "" or "0" shows the bare number; otherwise label Shop and number 123 give
        // "Shop (123)".
        holder.number.text = if (call.label == "" || call.label == "0") call.number else call.label + " (" + call.number + ")"
        holder.time.text = call.time
        // typeData as ScreeningService logs it: the first character is the type (1 blocked,
        // 5 allowed, 6 contact, 2/4 the expect-contacts rows), the third the category, where 9 is
        // one of the user's lists and 0 none
        val type = call.typeData.getOrNull(0)
        // typeData shorter than three characters, or a non-digit third character, gives category
        // 0. Example: "1x3" gives type '1' and category 3, shown as sCat_3.
        val category = call.typeData.getOrNull(2)?.digitToIntOrNull() ?: 0
        // Type '2' is tested first and overrides any category; category 0, or 9 with a type other
        // than '1' or '5', leaves the line empty.
        holder.category.text = when {
            type == '2' -> activity.getString(R.string.sBlockAllExpectContacts)
            category in 1..8 -> activity.getString(CATEGORIES[category - 1])
            category == 9 && type == '1' -> activity.getString(R.string.sScreenBlackList)
            category == 9 && type == '5' -> activity.getString(R.string.sScreenWhiteList)
            else -> ""
        }
    }

    companion object {
        /**
         * Indexed by category - 1, so category 1 maps to sCat_1 and 8 to sCat_8.
         */
        val CATEGORIES = intArrayOf(R.string.sCat_1, R.string.sCat_2, R.string.sCat_3, R.string.sCat_4,
            R.string.sCat_5, R.string.sCat_6, R.string.sCat_7, R.string.sCat_8)
    }
}

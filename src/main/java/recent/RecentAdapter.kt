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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_recent, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val call = list[position]
        holder.number.text = if (call.label == "" || call.label == "0") call.number else call.label + " (" + call.number + ")"
        holder.time.text = call.time
        // the third character of typeData is the category, as in ScreeningService.notifyBlocked
        val category = call.typeData.getOrNull(2)?.digitToIntOrNull()
        holder.category.text = if (category == null) "" else activity.getString(CATEGORIES[category])
    }

    companion object {
        val CATEGORIES = intArrayOf(R.string.hiddenNum, R.string.sCat_1, R.string.sCat_2, R.string.sCat_3, R.string.sCat_4,
            R.string.sCat_5, R.string.sCat_6, R.string.sCat_7, R.string.sCat_8, R.string.sScreenBlackList)
    }
}

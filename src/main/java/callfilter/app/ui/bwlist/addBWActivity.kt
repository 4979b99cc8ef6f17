/*
 * Form for one list entry. With a "phone" extra it opens in edit mode, prefilled with the phone
 * and name; otherwise it opens empty. Saving is handed to BwSaveClickListener with the list type
 * (1 when absent), the edit flag and the old phone, the last two passed as Ref holders.
 */
package callfilter.app.ui.bwlist

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import callfilter.app.R
import kotlin.jvm.internal.Ref
import x1.BwSaveClickListener

// Adds a number to a list (extra "type"), or edits the entry given by extras "phone" and "name"
class addBWActivity : AppCompatActivity() {

    class FormViews(val phoneInput: EditText, val nameInput: EditText)

    lateinit var formViews: FormViews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bw)
        formViews = FormViews(findViewById(R.id.phoneInput), findViewById(R.id.nameInput))
        val oldPhone = Ref.ObjectRef<String>()
        oldPhone.element = intent.getStringExtra("phone")
        val editMode = Ref.BooleanRef()
        // Edit mode depends only on whether "phone" is present; a "name" extra without it still
        // gives an empty form.
        editMode.element = oldPhone.element != null
        if (editMode.element) {
            formViews.phoneInput.setText(oldPhone.element)
            formViews.nameInput.setText(intent.getStringExtra("name"))
        }
        findViewById<View>(R.id.saveButton).setOnClickListener(
            BwSaveClickListener(this, intent.getIntExtra("type", 1), editMode, oldPhone))
    }
}

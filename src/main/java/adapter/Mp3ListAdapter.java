/*
 * Shows one list row per cursor row, each with a checkbox, the row's "_id" and its
 * "_display_name". It keeps the checked state of every row in a Boolean list whose index equals
 * the cursor position. Because of that list, a box stays checked or unchecked when its row view is
 * reused for another position.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valratro.mp3cutter.R;

import java.util.ArrayList;
import java.util.List;

import model.FileNameModel;

public class Mp3ListAdapter extends SimpleCursorAdapter {
    public 	List<FileNameModel> fileNameList = new ArrayList<FileNameModel>();
    private  List<Boolean>selectedList = new ArrayList<Boolean>();
    private Cursor cursor;
    private Context context;
	public Mp3ListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.cursor=c;
		
		// Adds one false entry per cursor row, counted once here, so an empty cursor gives an
		// empty list.
		for(int i=0;i<=c.getCount()-1;i++){
			selectedList.add(false);
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		Log.i("Mp3ListAdapter",String.valueOf( super.getCount()));
		return super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	        if (convertView == null) {
	            // With attachToRoot set to true, inflate returns this wrapper LinearLayout, and
	            // the row's views are found inside it.
	            LinearLayout layout = new LinearLayout(context);
	            LayoutInflater inflater = (LayoutInflater)context.getSystemService
	            (Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.mp3_join_list_item,layout,true);

	            holder = new ViewHolder();
	            holder.checkBox = (CheckBox)convertView.findViewById(R.id.mp3_join_item_checkbox);
	            holder.idTextView =(TextView)convertView.findViewById(R.id.mp3_join_item_txtId);
	            holder.nameTextView =(TextView)convertView.findViewById(R.id.mp3_join_item_txtName);
	            convertView.setTag(holder);
	        }
	        else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // The listener is replaced before setChecked so that a reused view reports the change
	        // to this position, which writes back the value just read, and never to the position
	        // the view showed before.
	        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					selectedList.set(position, isChecked);
				}
			});

	        holder.checkBox.setChecked(selectedList.get(position));
	        // Moves the shared cursor to the requested row before its columns are read.
	        cursor.moveToPosition(position);
	        int idIndex = cursor.getColumnIndexOrThrow("_id");
	        int nameIndex = cursor.getColumnIndexOrThrow("_display_name");     
	        // Concatenating with an empty string turns the integer id into text for the TextView.
	        holder.idTextView.setText(cursor.getInt(idIndex)+"");
	        holder.nameTextView.setText(cursor.getString(nameIndex));
	        return convertView;
	}
	
	class ViewHolder{
        private CheckBox checkBox;
        private TextView idTextView;
        private TextView nameTextView;
    }
}

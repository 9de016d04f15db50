/*
 * Lists every drawable resource whose name contains "ic_" as a tappable row and returns the chosen
 * one to the caller. onCreate finds the drawables by reflection over R.drawable and builds one
 * RelativeLayout row per icon, all sharing one click listener. The listener uses two taps, tracked
 * in before_view. The first tap highlights a row and clears the previous one. A second tap on the
 * same row returns its image resource id and label through setResult and finishes.
 */
package dev.zaldavel.edgepanel.navigation.pro.preference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.zaldavel.edgepanel.navigation.pro.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IconPreferenceActivity extends Activity {
    /**
     * Id of the highlighted row, or -1 while none is highlighted.
     */
    int before_view=-1;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup row;
            int child_count;
            if(before_view!=-1){
                // second click on the selected item confirms it
                if(before_view == v.getId()){
                    // The image's id is its drawable resource id, so the caller gets that back as
                    // iconId.
                    int return_id=-1;
                    String return_string=null;
                    ViewGroup selected_row = (ViewGroup)findViewById(before_view);
                    child_count=selected_row.getChildCount();
                    for(int i=0;i<child_count;i++){
                        View child=selected_row.getChildAt(i);
                        if(child instanceof ImageView){
                            return_id=child.getId();
                        }else if(child instanceof TextView){
                            return_string=((TextView)child).getText().toString();
                            Toast.makeText(getApplicationContext(), return_string + " selected", Toast.LENGTH_SHORT).show();
                        }
                    }
                    Intent resultData = new Intent();
                    resultData.putExtra("dev.zaldavel.edgepanel.navigation.iconId",return_id);
                    resultData.putExtra("dev.zaldavel.edgepanel.navigation.iconString",return_string);
                    setResult(RESULT_OK,resultData);
                    finish();
                    return;
                }
                // A different row was tapped, so the old highlight is undone: transparent
                // background, white icon tint and light gray text.
                row = (ViewGroup)findViewById(before_view);
                row.setBackgroundColor(Color.TRANSPARENT);
                child_count=row.getChildCount();
                for(int i=0;i<child_count;i++){
                    View child=row.getChildAt(i);
                    if(child instanceof ImageView){
                        ((ImageView) child).setColorFilter(Color.WHITE);
                    }
                    else if(child instanceof TextView){
                        ((TextView)child).setTextColor(Color.LTGRAY);
                    }
                }
            }
            // Highlights the tapped row with inverted colours, then remembers it so the next tap
            // can confirm or move the selection.
            row = (ViewGroup)v;
            row.setBackgroundColor(Color.WHITE);
            child_count=row.getChildCount();
            for(int i=0;i<child_count;i++){
                View child=row.getChildAt(i);
                if(child instanceof ImageView){
                    ((ImageView)child).setColorFilter(Color.BLACK);
                }
                else if(child instanceof TextView){
                    ((TextView)child).setTextColor(Color.BLACK);
                }
            }
            before_view=v.getId();
        }
    };
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> items = new ArrayList<String>();
        List<Integer> itemId = new ArrayList<Integer>();
        // getFields returns fields in no defined order, so the rows may appear in any order.
        // contains matches "ic_" anywhere in the name, not only as a prefix.
        Field[] array_R=R.drawable.class.getFields();
        for(Field f:array_R){
            try {
                if (f.getName().contains("ic_")) {
                    items.add(f.getName());
                    itemId.add(f.getInt(null));
                }
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
        setContentView(R.layout.list_icon_item);
        LinearLayout layout = (LinearLayout) findViewById(R.id.items);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            RelativeLayout item = new RelativeLayout(this);
            // Offsetting the row id keeps it distinct from its image's id, so
            // findViewById(before_view) targets the row.
            item.setId(itemId.get(i) - 268435456);
            ImageView img = new ImageView(this);
            TextView des = new TextView(this);
            // Each icon is decoded at full size and then scaled to 150 by 150 pixels.
            Bitmap bMapScaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), itemId.get(i)),150, 150, true);
            img.setId(itemId.get(i));
            img.setImageBitmap(bMapScaled);
            String s = items.get(i);
            // The label drops the "ic_" and "_white_48dp" parts, so ic_home_white_48dp becomes
            // home.
            s=s.replace("ic_","");
            s=s.replace("_white_48dp","");
            des.setText(s);
            des.setTextSize(15);
            item.setOnClickListener(onClick);
            item.addView(img);
            item.addView(des);
            RelativeLayout.LayoutParams item_img_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            item_img_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item_img_param.setMargins(0,0,5,0);
            RelativeLayout.LayoutParams item_des_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // RIGHT_OF relies on the image id set above to place the label beside the icon.
            item_des_param.addRule(RelativeLayout.RIGHT_OF,img.getId());
            img.setLayoutParams(item_img_param);
            des.setLayoutParams(item_des_param);
            layout.addView(item);
        }
    }
}

/*
 * Loads the skins.json asset into Skin objects, lists their names through SkinAdapter, and opens
 * SkinActivity for a tapped row with its index as the "position" extra. That index means something
 * only against the list SkinAdapter keeps in its static field, and each creation of this screen
 * replaces that list.
 */
package com.valvonor.skinkarimjuegajogo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvonor.skinkarimjuegajogo.adapter.SkinAdapter;
import com.valvonor.skinkarimjuegajogo.model.Skin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<Skin> skins = new ArrayList<>();
        try (InputStream in = getAssets().open("skins.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is copied in 5 KB chunks and decoded only once every byte is in, so a
            // UTF-8 character split across two reads stays whole.
            byte[] data = new byte[1024 * 5];
            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
            JSONArray array = new JSONArray(out.toString("utf-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject skin = array.getJSONObject(i);
                // Each element must be an object with string "name" and "install" keys. A missing
                // key throws JSONException, which ends the loop but keeps the skins already added.
                skins.add(new Skin(skin.getString("name"), skin.getString("install")));
            }
        } catch (IOException | JSONException e) {
            // On a read or parse failure the error is only logged, and the list below shows
            // whatever was collected, possibly nothing.
            Log.e("skins", "", e);
        }

        ListView skinList = findViewById(R.id.skinList);
        skinList.setAdapter(new SkinAdapter(this, skins));
        skinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, SkinActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }
}

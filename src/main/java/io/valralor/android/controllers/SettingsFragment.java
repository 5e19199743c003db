/*
 * Lists the languages from the loaded settings as a single-choice list of upper-case codes, with
 * the current language checked. Picking a different language stores it through LanguageManager and
 * restarts the app, so the settings and menus load again for that language.
 */
package io.valralor.android.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.valralor.android.App;
import io.valralor.android.request.model.Language;
import io.valralor.android.utils.LanguageManager;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        Language[] languages = App.INSTANCE.settings.languages;
        String selected = LanguageManager.getInstance(context).getSelectedLanguage();
        ArrayAdapter<String> codes = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(codes);
        // Rows are added in the order of the languages array, so a row position indexes that array
        // directly; each row is added before setItemChecked marks position i.
        for (int i = 0; i < languages.length; i++) {
            codes.add(languages[i].code.toUpperCase());
            list.setItemChecked(i, languages[i].code.equals(selected));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // selected is read once, when the view is made; tapping the language already chosen
            // does nothing and avoids a restart.
            if (!languages[position].code.equals(selected)) {
                LanguageManager.getInstance(context).selectLanguage(languages[position].code);
                App.INSTANCE.restartApp();
            }
        });
        return list;
    }
}

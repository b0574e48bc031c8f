/*
 * Bottom sheet that lists visitor instructions taken from a text map, with two toggle buttons to
 * switch between the "do" and "do not" lists. Keys with the prefix visitor.instruction.do- or
 * visitor.instruction.donot- are selected and sorted, and their values are fed to an
 * InstructionsAdapter. The map must be supplied through newInstance or setMapTexts before the view
 * is created, because onViewCreated builds the first list from it.
 */
package edu.mit.timtickets.core.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.application.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HowToSheetFragment extends BottomSheetDialogFragment {

    private View baseView;

    private RecyclerView instructionsView;
    private ToggleButton btnDo;
    private ToggleButton btnDoNot;
    private InstructionsAdapter adapter;
    private Map<String, String> mapTexts = new HashMap<>();

    /**
     * Alternative to setMapTexts. The map is stored by reference, not copied.
     */
    public static HowToSheetFragment newInstance(Map<String, String> mapTexts)
    {
        HowToSheetFragment frag = new HowToSheetFragment();
        frag.mapTexts = mapTexts;
        return frag;
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_how_to_sheet_visitor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        // The prefix "do-" does not match "donot-" keys, because they continue with "n" rather
        // than "-". Sorting is by string, so do-1, do-2 and do-10 come out as do-1, do-10, do-2.
        List<String> keys = mapTexts.keySet().stream()
                .filter(key -> key.startsWith("visitor.instruction.do-"))
                .sorted().collect(Collectors.toList());

        List<String> messages = new ArrayList<>();
        for (String key : keys) {
            messages.add(mapTexts.get(key));
        }
        System.out.println(messages);
        adapter = new InstructionsAdapter(messages);

        // bindControls reads baseView, so it must be set first.
        setBaseView(view);

        bindControls();
    }

    void bindControls() {
        btnDo = baseView.findViewById(R.id.btn_how_to_do);
        btnDoNot = baseView.findViewById(R.id.btn_how_to_do_not);
        instructionsView = baseView.findViewById(R.id.how_to_instructions_scroll);

        // The layout manager is built from the context that AppContext holds, not from this
        // fragment.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppContext.getInstance().getContext());
        instructionsView.setLayoutManager(linearLayoutManager);
        // The list does not dispatch nested scrolling to the enclosing bottom sheet.
        instructionsView.setNestedScrollingEnabled(false);
        instructionsView.setHasFixedSize(false);
        instructionsView.setAdapter(adapter);

        // A ToggleButton flips its checked state before its click listener runs. Tapping "do not"
        // while "do" is checked checks "do not", loads its list, then unchecks "do"; the guard
        // below sees "do not" checked and lets that stand.
        btnDo.setOnClickListener(view -> {
            List<String> keys = mapTexts.keySet().stream()
                    .filter(key -> key.startsWith("visitor.instruction.do-"))
                    .sorted().collect(Collectors.toList());

            List<String> messages = new ArrayList<>();
            for (String key : keys) {
                messages.add(mapTexts.get(key));
            }
            System.out.println(messages);
            adapter.changeData(messages);
            btnDoNot.setChecked(false);
        });

        // Keep one of the two toggles checked at all times
        btnDo.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
           // Tapping the already-checked "do" unchecks it, but "do not" is unchecked, so this
           // re-checks it. The click listener then reloads the same list.
           if (!btnDoNot.isChecked()) {
               btnDo.setChecked(true);
           }
        });

        btnDoNot.setOnClickListener(view -> {
            List<String> keys = mapTexts.keySet().stream()
                    .filter(key -> key.startsWith("visitor.instruction.donot-"))
                    .sorted().collect(Collectors.toList());

            List<String> messages = new ArrayList<>();
            for (String key : keys) {
                messages.add(mapTexts.get(key));
            }
            System.out.println(messages);
            adapter.changeData(messages);
            btnDo.setChecked(false);
        });

        btnDoNot.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
            if (!btnDo.isChecked()) {
                btnDoNot.setChecked(true);
            }
        });
    }

    /**
     * Must be called before the sheet's view is created. The reference is kept, so later changes
     * to the caller's map show up on the next toggle tap.
     */
    public void setMapTexts(Map<String, String> mapTexts) {
        this.mapTexts = mapTexts;
    }

    private void setBaseView(View baseView) {
        this.baseView = baseView;
    }
}

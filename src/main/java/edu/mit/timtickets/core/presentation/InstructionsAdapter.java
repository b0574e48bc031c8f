/*
 * RecyclerView adapter that shows a list of instruction strings, one TextView row each. The list
 * can be swapped with changeData, which redraws every row.
 */
package edu.mit.timtickets.core.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.mit.timtickets.core.R;

import java.util.List;

public class InstructionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference; the caller must not change it without calling
     * changeData.
     */
    private List<String> instructions;

    public InstructionsAdapter(List<String> instructions) {
        this.instructions = instructions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        System.out.println("onCreateViewHolder");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visitor_instructions, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only this adapter's own ViewHolder type gets its text set; any other holder is left
        // unchanged.
        if(holder instanceof ViewHolder) {
            ((ViewHolder) holder).updateText(instructions.get(position));
        }
    }

    @Override
    public int getItemCount() {
        System.out.println("getItemCount() -> " + instructions.size());
        return instructions.size();
    }

    public void changeData(List<String> newInstructions) {
        this.instructions = newInstructions;
        // A full data-set change rebinds every visible row, because old and new lists are not
        // compared.
        this.notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvInstruction;

        public ViewHolder(View itemView) {
            super(itemView);
            tvInstruction = itemView.findViewById(R.id.lbl_instruction);
        }

        public void updateText(String instruction) {
            tvInstruction.setText(instruction);
        }
    }

}

/*
 * Holds the visitor and the selected ticket as live data shared by the fragments of one activity.
 * Both setters use postValue, so they can be called from background threads, and the new value is
 * applied later on the main thread.
 */
package edu.mit.timtickets.core.presentation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.Visitor;

public class TimViewModel extends ViewModel {

    private final MutableLiveData<Invite> _selectedTicket = new MutableLiveData<>();
    private final MutableLiveData<Visitor> _visitor = new MutableLiveData<>();

    public LiveData<Invite> getCurrentTicket() {
        return _selectedTicket;
    }

    public void setTicket(Invite ticket) {
        _selectedTicket.postValue(ticket);
    }

    public LiveData<Visitor> getVisitor() {
        return _visitor;
    }

    public void setVisitor(Visitor visitor) {
        _visitor.postValue(visitor);
    }
}

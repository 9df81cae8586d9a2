/*
 * Holds launch tasks first in, first out, behind a private lock object. take returns the head
 * without removing it, so a caller takes a task, runs it, then calls remove once it finishes.
 */
package com.welbefen.kit.internal.startup;

import com.welbefen.kit.api.bean.MXLaunchTask;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class AppLaunchTaskQueue {

    private LinkedList<MXLaunchTask> queue = new LinkedList<>();
    private Object lock = new Object();


    public boolean isEmpty(){
        return queue.isEmpty();
    }

    public void put(MXLaunchTask data){
        synchronized (lock){
            queue.addLast(data);
        }
    }

    public MXLaunchTask take() throws NoSuchElementException {
        synchronized (lock){
            // getFirst throws NoSuchElementException on an empty list, so callers check isEmpty
            // first.
            return queue.getFirst();
        }
    }

    public void remove(MXLaunchTask data) throws NoSuchElementException {
        synchronized (lock){
            queue.remove(data);
        }

    }

}

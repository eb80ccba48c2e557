/*
 * Receives a list of loaded students, or an integer error code.
 */
package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;

import java.util.List;

public interface StudentListCallback {
    void onStudentsLoaded(List<StudentInfo> studentList);

    void onError(int errorCode);
}

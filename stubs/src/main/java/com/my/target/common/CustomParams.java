// Stand-in for the myTarget SDK: user targeting parameters, which the stand-in does not use.
package com.my.target.common;

public class CustomParams {

    public void setAge(int age) {
    }

    public void setGender(int gender) {
    }
}

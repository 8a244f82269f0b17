// Stand-in for AndPermission's RequestExecutor (com.yanzhenjie.permission.RequestExecutor,
// obfuscated g), handed to the rationale.
package com.yanzhenjie.permission;

public interface g {

    /** execute: asks the user for the permissions. */
    void b();

    /** cancel: does not ask; the denied callback runs. */
    void c();
}

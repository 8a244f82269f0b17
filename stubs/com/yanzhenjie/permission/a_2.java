// Stand-in for AndPermission's Action (com.yanzhenjie.permission.Action, obfuscated a_2): the
// granted/denied callback. data is the List<String> of permissions concerned.
package com.yanzhenjie.permission;

public interface a_2 {

    void a(Object data);
}

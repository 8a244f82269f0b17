// Stand-in for AndPermission's Rationale (com.yanzhenjie.permission.Rationale, obfuscated f_2):
// shown before asking again for permissions the user has denied. data is the List<String> of
// those permissions; the executor goes on (b) or cancels (c).
package com.yanzhenjie.permission;

import android.content.Context;

public interface f_2 {

    void a(Context context, Object data, g executor);
}

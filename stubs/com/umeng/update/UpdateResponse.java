// Stand-in for umeng's com.umeng.update.UpdateResponse (not available): the details of a newer
// version, which the stand-in update service never has.
package com.umeng.update;

public class UpdateResponse {
}

// Stand-in for the cloud data service: base class of the beans stored in its tables.
package cn.bmob.v3;

public class BmobObject {
}

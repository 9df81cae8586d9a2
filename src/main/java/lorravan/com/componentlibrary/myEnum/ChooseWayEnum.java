package lorravan.com.componentlibrary.myEnum;

/**
 * Constants carry no codes, only their names and declaration order.
 */
public enum ChooseWayEnum {
	DEPARTMENTCHOOSE, //选择部门或群
	PEOPLECHOOSE,//选择人
	FREECHOOSE//部门人群的自由组合
}

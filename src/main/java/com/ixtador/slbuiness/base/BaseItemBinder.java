/*
 * Item-view base class: the constructor builds the view once through createView, then each bind
 * stores the item and has the subclass refresh that view.
 */
package com.ixtador.slbuiness.base;

import android.view.View;

/**公共绑定基类
 * <br>createView()由子类创建对应View
 * <br>bind(T data)保存数据并调用bindData(T data)，由子类更新view
 */
public abstract class BaseItemBinder<T> {
	protected View view;
	protected T data;

	public BaseItemBinder(){
		// createView runs inside the superclass constructor, before subclass field initializers,
		// so it must not depend on them.
		view = createView();
	}

	/**
	 * 绑定数据
	 */
	public void bind(T data) {
		this.data = data;
		bindData(data);
	}

	protected abstract View createView();

	protected abstract void bindData(T data);
}

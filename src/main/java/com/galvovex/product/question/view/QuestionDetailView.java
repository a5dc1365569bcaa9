/*
 * View contract that adds nothing to BaseView and declares no methods of its own.
 */
package com.galvovex.product.question.view;

import com.galvovex.product.contract.base.BaseView;

public interface QuestionDetailView extends BaseView {
}

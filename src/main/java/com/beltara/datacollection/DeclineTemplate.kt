/*
 * Declines a template through the repository without changing any pending state.
 */
package com.beltara.datacollection

suspend fun declineTemplate(app: BeltaRaApplication, templateId: String) {
    app.crfTemplateRepository.declineNewTemplate(templateId)
}

// The view accessors of layout view_scoring_infractions_new, as the removed kotlin-android-extensions
// compiler plugin generated them for InfractionsGroupNew.
package kotlinx.android.synthetic.main.view_scoring_infractions_new.view

import android.view.View
import io.moj.motion.timeline.R
import io.moj.motion.timeline.util.InfractionView

val View.ivRapidAccels: InfractionView get() = findViewById(R.id.ivRapidAccels)
val View.ivMinOverSpeedLimit: InfractionView get() = findViewById(R.id.ivMinOverSpeedLimit)
val View.ivHarshBrakes: InfractionView get() = findViewById(R.id.ivHarshBrakes)
val View.ivCornering: InfractionView get() = findViewById(R.id.ivCornering)

/*
 * Draws the about page as a centered column: the launcher icon, then the app name from resources,
 * then the build's version name.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ft.ftbms.BuildConfig
import com.ft.ftbms.R

/**
 * 关于我们: the app's name and version.
 */
@Composable
fun AboutScreen() {
    // spacedBy puts 16 dp between the three children, and padding keeps 16 dp from each edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // contentDescription is null, so accessibility services skip the icon; the name below it
        // already identifies the app.
        Image(painter = painterResource(R.mipmap.ic_launcher), contentDescription = null)
        // copy(Color.White) overrides the theme style's color, so this text stays white whatever
        // the theme sets.
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge.copy(Color.White))
        // VERSION_NAME comes from the build configuration, so the shown version follows the Gradle
        // versionName.
        Text("版本 ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.bodyMedium.copy(Color.LightGray))
    }
}

// Part of the backend stand-in (see Backend): the host API's weekly course lists (/json/courseItems/{moduleId}),
// one per course module of seed/courses.json, with its day banners and invite texts.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class HostCoursesApi implements Backend.Api {

    private final JSONObject seed;

    public HostCoursesApi(Backend backend) throws JSONException {
        seed = backend.seed("courses");
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (call.is("GET", "/json/courseItems/\\d+")) {
            JSONObject courses = seed.optJSONObject(call.segments()[2]);
            return courses == null ? Reply.json(404, HostApi.error("Module not found")) : Reply.ok(courses);
        }
        return null;
    }
}

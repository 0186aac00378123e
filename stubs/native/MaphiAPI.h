// Stand-in for the native engine MaphiAlgebraViewer (renderer plus algebra and script engine),
// which can't be had here (see README). It keeps glue values for real and answers through the
// view's callbacks; nothing is rendered and no algebra is done.
#pragma once

#include <functional>
#include <map>
#include <memory>
#include <set>
#include <stdexcept>
#include <string>
#include <utility>
#include <vector>

namespace maphiandroid {

struct Map;
struct AnyMap;
struct AnyFunction;

// Holds nothing, a bool, a number, a string, a map or a function.
class Any {
public:
    enum Kind { None, Bool, Number, String, MapValue, Function };

    Any& operator=(double value) { return number(value); }
    Any& operator=(float value) { return number(value); }
    Any& operator=(int value) { return number(value); }
    Any& operator=(long value) { return number(value); }
    Any& operator=(bool value) {
        kind = Bool;
        boolean = value;
        return *this;
    }
    Any& operator=(std::string value) {
        kind = String;
        text = std::move(value);
        return *this;
    }
    Any& operator=(std::shared_ptr<Map> value) {
        kind = MapValue;
        map = std::move(value);
        return *this;
    }
    Any& operator=(std::shared_ptr<AnyMap> value);
    Any& operator=(AnyFunction value);

    // Throws std::runtime_error when the value is of another kind.
    template <typename T> T get() const;

    Kind kind = None;
    bool boolean = false;
    double numberValue = 0;
    std::string text;
    std::shared_ptr<Map> map;
    std::shared_ptr<AnyFunction> function;

private:
    Any& number(double value) {
        kind = Number;
        numberValue = value;
        return *this;
    }

    void expect(Kind expected) const {
        if (kind != expected) throw std::runtime_error("Any holds another kind of value");
    }

    template <typename T> T numberAs() const {
        expect(Number);
        return static_cast<T>(numberValue);
    }
};

class AnyReference : public Any {
public:
    using Any::operator=;
    AnyReference() = default;
    AnyReference(const Any& any) : Any(any) {}
};

typedef std::vector<AnyReference> AnyArguments;
typedef std::vector<std::string> StringVector;
typedef std::function<AnyReference(const AnyArguments&)> FunctionBody;

struct AnyFunction {
    FunctionBody body;

    AnyReference call(const AnyArguments& arguments) const { return body(arguments); }
};

struct Map {
    std::map<std::string, Any> values;
};

struct AnyMap : Map {};

typedef Map GlueMap;
typedef AnyMap GlueElementMap;

inline Any& Any::operator=(std::shared_ptr<AnyMap> value) { return *this = std::shared_ptr<Map>(std::move(value)); }

inline Any& Any::operator=(AnyFunction value) {
    kind = Function;
    function = std::make_shared<AnyFunction>(std::move(value));
    return *this;
}

template <> inline bool Any::get<bool>() const {
    expect(Bool);
    return boolean;
}
template <> inline double Any::get<double>() const { return numberAs<double>(); }
template <> inline float Any::get<float>() const { return numberAs<float>(); }
template <> inline int Any::get<int>() const { return numberAs<int>(); }
template <> inline long Any::get<long>() const { return numberAs<long>(); }
template <> inline std::string Any::get<std::string>() const {
    expect(String);
    return text;
}
template <> inline std::shared_ptr<Map> Any::get<std::shared_ptr<Map>>() const {
    expect(MapValue);
    return map;
}
template <> inline AnyFunction Any::get<AnyFunction>() const {
    expect(Function);
    return *function;
}

template <typename T> bool checkIfAnyCastableTo(const Any& any);
template <> inline bool checkIfAnyCastableTo<bool>(const Any& any) { return any.kind == Any::Bool; }
template <> inline bool checkIfAnyCastableTo<double>(const Any& any) { return any.kind == Any::Number; }
template <> inline bool checkIfAnyCastableTo<std::string>(const Any& any) { return any.kind == Any::String; }
template <> inline bool checkIfAnyCastableTo<Map>(const Any& any) { return any.kind == Any::MapValue; }
template <> inline bool checkIfAnyCastableTo<AnyFunction>(const Any& any) { return any.kind == Any::Function; }

template <typename T> Any makeAny(T value) {
    Any any;
    any = std::move(value);
    return any;
}

inline Any makeFunction(FunctionBody body) { return makeAny(AnyFunction{std::move(body)}); }

// Absent keys give an empty value.
inline AnyReference getMapAnyValue(std::shared_ptr<GlueMap> map, const char* key) {
    auto found = map->values.find(key);
    return found == map->values.end() ? AnyReference() : AnyReference(found->second);
}

inline StringVector getMapKeys(std::shared_ptr<GlueMap> map) {
    StringVector keys;
    for (const auto& entry : map->values) keys.push_back(entry.first);
    return keys;
}

inline void setMapAnyValue(std::shared_ptr<GlueElementMap>& map, const std::string& key, const Any& value) {
    map->values[key] = value;
}

inline void setMapAnyValue(std::shared_ptr<GlueMap>& map, const std::string& key, const Any& value) {
    map->values[key] = value;
}

// The callback is the binding's own functor, kept by copy.
template <typename Callback> void setAnyAnyFunctionValue(Any& any, Callback callback) {
    any = AnyFunction{FunctionBody(callback)};
}

struct AndroidState {
    std::string path;
};

inline std::shared_ptr<AndroidState> createAndroidState(const std::string& path) {
    return std::make_shared<AndroidState>(AndroidState{path});
}

inline void debugForceAlwaysSameThread() {}

inline void resetMaphiRenderer() {}

// The script's interface: "echo" returns its argument, "documentsDirectory" the state's path.
inline Any runScript(std::shared_ptr<AndroidState> state, const std::string& name) {
    auto api = std::make_shared<Map>();
    api->values["echo"] = makeFunction([](const AnyArguments& arguments) {
        return arguments.empty() ? AnyReference() : arguments[0];
    });
    api->values["documentsDirectory"] = makeFunction([state](const AnyArguments&) {
        return AnyReference(makeAny(state->path));
    });
    auto script = std::make_shared<Map>();
    script->values["getInterface"] = makeFunction([api](const AnyArguments&) {
        return AnyReference(makeAny(std::shared_ptr<Map>(api)));
    });
    return makeAny(std::shared_ptr<Map>(script));
}

class MaphiWindow {
public:
    // arguments[0] is the view's argument map; its callbacks are how the window answers.
    void init(std::shared_ptr<AndroidState> androidState, AnyArguments arguments) {
        state = androidState;
        if (!arguments.empty() && arguments[0].kind == Any::MapValue) shared->arguments = arguments[0].map;
        shared->changed = true;
        auto window = shared;
        notify(window->arguments, "setUpdatePropertyCallback", {makeFunction([window](const AnyArguments& a) {
            window->changed = true;
            if (a.size() > 1 && a[0].kind == Any::String && a[0].text == "expression") {
                notify(window->arguments, "expressionChangedCallback", {a[1]});
            }
            return AnyReference();
        })});
        notify(window->arguments, "setShowGuideCallback", {makeFunction([window](const AnyArguments&) {
            return AnyReference(makeAny(showGuide(window)));
        })});
    }

    Any runScript(const std::string& name) { return maphiandroid::runScript(state, name); }

    void surfaceChanged(float scale, int width, int height) {
        shared->changed = true;
        notify(shared->arguments, "boundsChangedCallback",
               {makeAny(0.0), makeAny(0.0), makeAny(double(width / scale)), makeAny(double(height / scale))});
    }

    void pointerDown(int pointerId, float, float) { pointers.insert(pointerId); }

    void pointerMove(int pointerId, float x, float y) {
        if (pointers.count(pointerId)) notify(shared->arguments, "detectGestureCallback", {pointer(pointerId, x, y)});
    }

    void pointerUp(int pointerId, float x, float y) {
        if (pointers.erase(pointerId)) notify(shared->arguments, "applyGestureCallback", {pointer(pointerId, x, y)});
    }

    void pointerCancel(int pointerId, float, float) {
        pointers.erase(pointerId);
        notify(shared->arguments, "discardGestureCallback", {});
    }

    // Whether anything changed since the last draw.
    bool update() { return shared->changed; }

    void draw() { shared->changed = false; }

    void destruct() {
        shared->arguments.reset();
        shared->choices.reset();
    }

private:
    // What the functions handed out keep of the window, so they outlive it harmlessly.
    struct Shared {
        std::shared_ptr<Map> arguments;
        std::shared_ptr<Map> choices;
        bool changed = false;
    };

    std::shared_ptr<Shared> shared = std::make_shared<Shared>();
    std::shared_ptr<AndroidState> state;
    std::set<int> pointers;

    static Any valueOf(const std::shared_ptr<Map>& map, const std::string& key) {
        auto found = map->values.find(key);
        return found == map->values.end() ? Any() : found->second;
    }

    static void notify(const std::shared_ptr<Map>& arguments, const std::string& name, AnyArguments values) {
        if (!arguments) return;
        Any callback = valueOf(arguments, name);
        if (callback.kind == Any::Function) callback.function->call(values);
    }

    static Any pointer(int pointerId, float x, float y) {
        auto map = std::make_shared<Map>();
        map->values["pointerId"] = makeAny(pointerId);
        map->values["x"] = makeAny(x);
        map->values["y"] = makeAny(y);
        return makeAny(map);
    }

    // Offers one step: the expected expression as choice "1", to the quiz or the choice callback.
    static bool showGuide(const std::shared_ptr<Shared>& window) {
        if (!window->arguments) return false;
        window->choices = std::make_shared<Map>();
        window->choices->values["1"] = valueOf(window->arguments, "expected");
        auto step = std::make_shared<Map>();
        step->values["expression"] = valueOf(window->arguments, "expression");
        step->values["choices"] = makeAny(window->choices);
        step->values["resolve"] = makeFunction([window](const AnyArguments& a) {
            return AnyReference(makeAny(resolveStep(window, a)));
        });
        Any mode = valueOf(window->arguments, "mode");
        bool quiz = mode.kind == Any::String && mode.text == "quiz";
        notify(window->arguments, quiz ? "displayQuizCallback" : "displayChoiceCallback", {makeAny(step)});
        return true;
    }

    static bool resolveStep(const std::shared_ptr<Shared>& window, const AnyArguments& a) {
        if (!window->arguments || !window->choices || a.empty() || a[0].kind != Any::String) return false;
        auto found = window->choices->values.find(a[0].text);
        if (found == window->choices->values.end()) return false;
        Any expression = found->second;
        window->arguments->values["expression"] = expression;
        window->changed = true;
        notify(window->arguments, "expressionChangedCallback", {expression});
        Any expected = valueOf(window->arguments, "expected");
        if (expected.kind == Any::String && expression.kind == Any::String && expected.text == expression.text) {
            notify(window->arguments, "finishedCallback", {expression});
        }
        return true;
    }
};

}  // namespace maphiandroid

namespace glue = maphiandroid;
